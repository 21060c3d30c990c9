/*
 * Reads the send-message reply. After Result has parsed the shared fields, the "object" value,
 * when the key exists, is cast straight to String, so it has to arrive as a JSON string or null.
 */
package com.tmall.mmaster.manager.login.mtop;

import com.alibaba.fastjson.JSONObject;
import com.tmall.mmaster.mtop.Result;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class HomecenterMsfSendMsgResponseData extends Result implements IMTOPDataObject {

    private String object;


    @Override
    public void initByJson(JSONObject json) {
        super.initByJson(json);
        if (json.containsKey("object"))
           this.object = (String)json.get("object");
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }


}
