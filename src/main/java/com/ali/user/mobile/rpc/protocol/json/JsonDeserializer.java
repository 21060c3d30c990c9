/*
 * Turns a JSON response envelope into the caller's result type, reporting server-side failures and
 * malformed JSON as RpcException. Only a resultStatus of 1000 counts as success, and the payload
 * is then read from the envelope's result field.
 */
package com.ali.user.mobile.rpc.protocol.json;

import com.ali.user.mobile.rpc.exception.RpcException;
import com.ali.user.mobile.rpc.protocol.AbstractDeserializer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Type;

public class JsonDeserializer extends AbstractDeserializer {

    public JsonDeserializer(Type type, String response) {
        super(type, response);
    }

    @Override
    public Object parser() throws RpcException {
        Object result = null;
        try {
            JSONObject data = JSON.parseObject(mData);
            if (data == null) {
                // Code 10 marks a parse failure, the same code used for JSONException below.
                throw new RpcException(10, "parse error");
            }
            // A missing resultStatus reads as 0 with fastjson, so an envelope without it is
            // treated as a failure.
            int resultStatus = data.getIntValue("resultStatus");
            String tips = data.getString("tips");
            if (resultStatus != 1000) {
                throw new RpcException(resultStatus, tips);
            }
            if (mType == String.class) {
                result = data.getObject("result", String.class);

            } else {
                // The result field is re-read as a string and parsed again into the target type,
                // so nested objects map onto mType.
                result = JSON.parseObject(data.getString("result"), mType);
            }
        } catch (JSONException e) {
            throw new RpcException(10, "response  =" + mData + ":" + (e == null ? "" : e.getMessage()));
        }
        return result;
    }
}
