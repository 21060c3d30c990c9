package com.tmall.mmaster.manager.identify;

import com.alibaba.fastjson.JSONObject;
import com.tmall.mmaster.mtop.Result;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Turns the reply of homecenter.msf.identify (VerifyextActivity) into a Result: error code 0 is a
 * redemption, 313 asks for the order id.
 */
public class IdentifyManager {

    private static IdentifyManager instance;

    public static IdentifyManager getInstance() {
        if (instance == null) {
            instance = new IdentifyManager();
        }
        return instance;
    }

    /**
     * "SUCCESS" and "UNKNOWN_FAIL_CODE" replies, and refusals whose "data" carries an errorCode
     * (e.g. 313), are read from the "data" object of the body; any other reply gives
     * Result.MTOPERROR with the gateway's message.
     */
    public Result parseResponse(MtopResponse response) {
        Result result = new Result();
        // Without the errorCode test, a 313 refusal would turn into MTOPERROR, and the order-id
        // step would never be reached.
        if ("SUCCESS".equals(response.getRetCode()) || "UNKNOWN_FAIL_CODE".equals(response.getRetCode())
                || (response.getDataJsonObject() != null && response.getDataJsonObject().has("errorCode"))) {
            result.initByJson(JSONObject.parseObject(new String(response.getBytedata())).getJSONObject("data"));
        } else {
            result.setSuccess(false);
            // The gateway's text is all that is known here, because the body is not parsed.
            result.setErrorCode(Result.MTOPERROR);
            result.setErrorMessage(response.getRetMsg());
        }
        return result;
    }
}
