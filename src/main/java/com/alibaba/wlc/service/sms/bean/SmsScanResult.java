package com.alibaba.wlc.service.sms.bean;

import java.util.HashMap;
import java.util.Map;

public class SmsScanResult {
	/**
	 * Keys for extraInfo; they must match the names used in the json the map is filled from.
	 */
	public static final String EXTRA_MODEL_CATEGORY = "model_category";					//模型分类
	public static final String EXTRA_MODEL_CATEGORY_PROB = "model_category_prob";		//模型分类概率
	public static final String EXTRA_MODEL_UNSAFE_PROB = "model_unsafe_prob";			//模型危险概率
	public static final String EXTRA_SECOND_CLASS_ID = "second_class_id";				//二级分类
	public static final String EXTRA_RULER_ID = "ruler_id";								//规则id

	public static final String EXTRA_PHONE_NUMBER = "phone_number";		//电信诈骗等-可疑号码
	public static final String EXTRA_CARD_NUMBER = "card_number";		//信用卡类-对应银行卡号
	public static final String EXTRA_400_NUMBER = "400_number";			//解释：广告类-对应400号码
	public static final String EXTRA_QQ = "qq";							//广告类-（可能存在）对应的QQ
	public static final String EXTRA_TELEPHONE = "telephone";			//广告类（可能存在）对应的电话
	public static final String EXTRA_URL = "url";						//广告类（可能存在）对应的url
	
	public static final String EXTRA_QD_TIPS = "qd_tips";				//QD地址二次提取信息
	
	public static final String EXTRA_MD5 = "md5";						//关键字，md5匹配
	public static final String EXTRA_PATH = "path";						//关键字，敏感路径			

	
	/**
	 * sms id
	 */
	public String id;
	/**
	 * value is the enum of CatList
	 */
	public String category;
	/**
	 * extra infos provided by json
	 */
	public Map<String, String> extraInfo;
	/**
	 * sms type: fraud / illegal / advertising...
	 */
	public SmsType type;
	/**
	 * sms all url scan result
	 */
	public Map<String, Object> urlScanResult;
	/**
	 * sms all phone number scan result
	 */
	public Map<String, Object> phoneNumberScanResult;
	
	/**
	 * Null keys or values are ignored, and the map is created lazily on the first valid put.
	 */
	public void addExtraInfo(String key, String value) {
		if (key == null || value == null)
			return;

		if (extraInfo == null) {
			extraInfo = new HashMap<String, String>();
		}
		extraInfo.put(key, value);
	}

	/**
	 * Does nothing when the map was never created.
	 */
	public void delExtraInfo(String key) {
		if (key == null || extraInfo == null) {
			return;
		}
		
		extraInfo.remove(key);
	}

	/**
	 * Returns null for a null key, a missing map, or an absent key.
	 */
	public String getExtraInfoValue(String key) {
		return (extraInfo == null || key == null) ? null : extraInfo.get(key);
	}
}
