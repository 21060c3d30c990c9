package com.tmall.mmaster.manager.config;

import com.alibaba.fastjson.JSONObject;
import com.tmall.mmaster.manager.config.mto.HomecenterAppConfigResponseData;
import com.tmall.mmaster.mtop.Result;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Turns the reply of homecenter.app.config into HomecenterAppConfigResponseData; parsing it also
 * stores the config through ConfigDTO.
 */
public class HomecenterConfigManager {

    private static HomecenterConfigManager instance;

    public static HomecenterConfigManager getInstance() {
        if (instance == null) {
            instance = new HomecenterConfigManager();
        }
        return instance;
    }

    /**
     * As for the other homecenter calls, "SUCCESS" and "UNKNOWN_FAIL_CODE" replies are read from
     * the "data" object of the body; any other reply gives Result.MTOPERROR with the gateway's
     * message.
     */
    public HomecenterAppConfigResponseData parseResponse(MtopResponse response) {
        HomecenterAppConfigResponseData data = new HomecenterAppConfigResponseData();
        // UNKNOWN_FAIL_CODE is parsed like SUCCESS, so its body must still carry a "data" object.
        if ("SUCCESS".equals(response.getRetCode()) || "UNKNOWN_FAIL_CODE".equals(response.getRetCode())) {
            data.initByJson(JSONObject.parseObject(new String(response.getBytedata())).getJSONObject("data"));
        } else {
            data.setSuccess(false);
            // MTOPERROR marks a reply that was not read, so callers can tell it from error codes
            // that came inside data.
            data.setErrorCode(Result.MTOPERROR);
            data.setErrorMessage(response.getRetMsg());
        }
        return data;
    }
}
