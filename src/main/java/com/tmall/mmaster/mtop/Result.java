/*
 * Base response object that initByJson fills from a parsed JSON reply, reading errorCode,
 * gmtCurrentTime and errorMessage when present and building an AppUpgradeDTO from the
 * appUpgradeDTO entry, then keeping the whole object for later reads. Fields whose keys are
 * missing keep their prior values; success starts true and changes only through setSuccess.
 */
package com.tmall.mmaster.mtop;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

/**
 * 结果基类
 */
public class Result {
    /**
     * Public codes for callers; initByJson never assigns either of them.
     */
    public static final int MTOPERROR = -9999;
    public static final int ALVERIFY = 316;
    /** 错误码 */
    private int errorCode;
    /** 错误信息 */
    private String errorMessage;
    /** 系统时间 */
    private Long gmtCurrentTime;
    /** 请求是否成功 */
    private boolean success = true;
    /** App升级信息 */
    private AppUpgradeDTO appupgradeDTO = null;
    /** 原文 */
    private JSONObject jsonObject;

    /**
     * 解析
     *
     * @param jsonObject 返回的原文
     */
    public void initByJson(JSONObject jsonObject) {
        // errorCode is expected as a numeric string; a non-string value or text such as "abc"
        // raises an exception that is caught and sets the code to -999. With the key absent the
        // code stays as before, 0 on a fresh object.
        if (jsonObject.containsKey("errorCode")) {
            try {
                this.errorCode = Integer.valueOf((String) jsonObject.get("errorCode"));
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "返回errorcode为非数字", e);
                this.errorCode = -999;
            }
        }
        if (jsonObject.containsKey("gmtCurrentTime")) {
            try {
                // On a bad value the field is left unchanged, so the getter later falls back to
                // the local clock.
                this.gmtCurrentTime = Long.valueOf((String) jsonObject.get("gmtCurrentTime"));
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "返回gmtCurrentTime为非数字", e);
            }
        }
        if (jsonObject.containsKey("errorMessage")) {
            // This cast sits outside any try, so a non-string errorMessage throws
            // ClassCastException out of initByJson.
            this.errorMessage = (String) jsonObject.get("errorMessage");

        }
        // A new AppUpgradeDTO is created only when the key holds a non-null value.
        if (jsonObject.getJSONObject("appUpgradeDTO") != null) {
            appupgradeDTO = new AppUpgradeDTO();
            JSONObject jsonObject1 = jsonObject.getJSONObject("appUpgradeDTO");
            if (jsonObject1.containsKey("force")) {
                appupgradeDTO.setForce(jsonObject1.getBoolean("force"));
            }
            if (jsonObject1.containsKey("url")) {
                appupgradeDTO.setUrl(jsonObject1.getString("url"));
            }
            if (jsonObject1.containsKey("viewText")) {
                appupgradeDTO.setViewText(jsonObject1.getString("viewText"));
            }
            if (jsonObject1.containsKey("downloaUrl")) {
                appupgradeDTO.setDownloaUrl(jsonObject1.getString("downloaUrl"));
            }
            if (jsonObject1.containsKey("md5")) {
                appupgradeDTO.setMd5(jsonObject1.getString("md5"));
            }
            // Checked after downloaUrl, so when both keys are present the downloadUrl value wins;
            // both feed setDownloaUrl.
            if (jsonObject1.containsKey("downloadUrl")) {
                appupgradeDTO.setDownloaUrl(jsonObject1.getString("downloadUrl"));
            }
        }
        this.jsonObject = jsonObject;
    }

    public Long getGmtCurrentTime() {
        // Fills a missing time with System.currentTimeMillis and stores it, so later calls return
        // that first reading rather than a new one.
        if (this.gmtCurrentTime == null) {
            this.gmtCurrentTime = System.currentTimeMillis();
        }
        return this.gmtCurrentTime;
    }

    public void setGmtCurrentTime(Long gmtCurrentTime) {
        this.gmtCurrentTime = gmtCurrentTime;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(int errorcode) {
        this.errorCode = errorcode;
    }

    public AppUpgradeDTO getAppupgradeDTO() {
        return appupgradeDTO;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
