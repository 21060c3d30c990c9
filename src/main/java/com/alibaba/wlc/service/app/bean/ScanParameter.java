package com.alibaba.wlc.service.app.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * app Scan parameter
 */
public class ScanParameter implements Cloneable {
	public static final String EXTRA_MD5 = "apkmd5";
	public static final String EXTRA_SHA1 = "apksha1";
	public static final String EXTRA_VIRUS_ID = "virusId";

	/**
	 * Unique id, for both, internal ID(for tracking result) and calc MD5. such as apk full path
	 */
	public String id;
	/**
	 * work type: such as install and cloud scan
	 */
	public ScanType type;
	/**
	 * contains all required infos. such as apk full path
	 */
	public String data;
	/**
	 * cert md5
	 */
	public String certMd5;
	/**
	 * app name
	 */
	public String appName;
	/**
	 * package name
	 */
	public String pkgName;
	/**
	 * app size
	 */
	public long size;
	/**
	 * system app or not
	 */
	public boolean systemApk;
	/**
	 * extra infos
	 */
	public Map<String, String> extraInfos;

	/**
	 * Treats a null map as empty, so callers need no null check; appParam itself must not be null.
	 */
	public static int getExtraInfoSize(ScanParameter appParam) {
		return appParam.extraInfos == null ? 0 : appParam.extraInfos.size();
	}

	/**
	 * add extra info.
	 * 
	 * @param key
	 * @param value
	 */
	public void addExtraInfo(String key, String value) {
		if (key == null || value == null)
			return;

		if (extraInfos == null) {
			extraInfos = new HashMap<String, String>();
		}
		extraInfos.put(key, value);
	}

	/**
	 * Shallow clone: the extraInfos map is shared between the original and the copy.
	 */
	@Override
	public ScanParameter clone() throws CloneNotSupportedException {
		return (ScanParameter) super.clone();
	}

	/**
	 * delete extra info by KEY.
	 * 
	 * @param key
	 */
	public void delExtraInfo(String key) {
		// Does nothing when the map was never created.
		if (key == null || extraInfos == null)
			return;

		extraInfos.remove(key);
	}

	/**
	 * get extra info value.
	 * 
	 * @param key
	 */
	public String getExtraInfoValue(String key) {
		return (extraInfos == null || key == null) ? null : extraInfos.get(key);
	}
}
