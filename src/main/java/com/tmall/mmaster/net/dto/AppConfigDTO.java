package com.tmall.mmaster.net.dto;

import java.io.Serializable;
import java.util.Map;

/**
 * The app's config (msf.getConfig). updateInfo (downloadUrl, md5, viewText) is present only when a
 * newer version is out.
 */
public class AppConfigDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null when no newer version is out; check it before reading its keys.
     */
    private Map<String, String> updateInfo;

    public Map<String, String> getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(Map<String, String> updateInfo) {
        this.updateInfo = updateInfo;
    }
}
