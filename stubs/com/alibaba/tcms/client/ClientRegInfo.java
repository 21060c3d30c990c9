// Stand-in for the push channel's registration of one client app; toString() is its JSON.
package com.alibaba.tcms.client;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientRegInfo {
    public boolean disable;
    public int clientPriority;
    public int servicePriority;
    public String appKey;
    public long regTime;

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("disable", disable);
            json.put("clientPriority", clientPriority);
            json.put("servicePriority", servicePriority);
            if (appKey != null) {
                json.put("appKey", appKey);
            }
            json.put("regTime", regTime);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
