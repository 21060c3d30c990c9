/*
 * Builds the JSON reply to a server command and hands it to TaskManager for delivery. The reply
 * combines the fixed protocol version "1.0", app and device identity from TLogInitializer, and the
 * task context from mRptParams. It adds the caller's command code, error fields, success flag and
 * optional data payload.
 */
package com.taobao.tao.log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class TLogResponseUtils {
    
    /**
     * When mRptParams is null, session, userId and serviceId become "" and serialNumber and taskId
     * become 0. A non-null map needs numeric serialNumber and taskId strings, or Integer.parseInt
     * throws; the map built in TLogCommandPareser's handler always has them.
     */
    public static void sendResponse(int commandID, final String errMsg, final String errCode, final Map<String, String> mRptParams, final boolean sucess, JSON data) {
        JSONObject mResponse = new JSONObject();
        
        mResponse.put("version", "1.0");
        mResponse.put("appVersion", TLogInitializer.getAppVersion());
        mResponse.put("appkey", TLogInitializer.getAppkey());
        mResponse.put("command", commandID);
        mResponse.put("data", data);
        mResponse.put("session", (mRptParams == null ? "" : mRptParams.get("session")));
        mResponse.put("errCode", errCode);
        mResponse.put("user", TLogInitializer.getUserNick());
        mResponse.put("errMsg", errMsg);
        mResponse.put("serialNumber", Integer.parseInt(mRptParams == null ? "0" : mRptParams.get("serialNumber")));
        mResponse.put("success", sucess);
        mResponse.put("deviceId",TLogInitializer.getUTDID());
        
        mResponse.put("taskId", Integer.parseInt(mRptParams == null ? "0" : mRptParams.get("taskId")));
        // taskId appears twice: as an int inside the reply and as the original string argument to
        // TaskManager.
        TaskManager.getInstance().sendResponse(TLogInitializer.getContext(), 
                                               (mRptParams == null ? "" : mRptParams.get("userId")),
                                               (mRptParams == null ? "" : mRptParams.get("serviceId")), mResponse, (mRptParams == null ? "" : mRptParams.get("taskId")));
    }
}
