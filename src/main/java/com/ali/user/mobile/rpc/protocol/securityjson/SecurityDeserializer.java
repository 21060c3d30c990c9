/*
 * Decrypts an RPC response body with a key read from SecurityThreadLocal, parses it as JSON,
 * checks its resultStatus, and converts the result field into the requested type. Every failure
 * surfaces as RpcException: JSON errors with code 10, a non-1000 status with that status and its
 * tips, anything else as a generic network error.
 */
package com.ali.user.mobile.rpc.protocol.securityjson;

import com.ali.user.mobile.log.AliUserLog;
import com.ali.user.mobile.rpc.exception.RpcException;
import com.ali.user.mobile.rpc.protocol.AbstractDeserializer;
import com.ali.user.mobile.rpc.safe.TriDes;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Type;

public class SecurityDeserializer extends AbstractDeserializer {

    public static final String VERSION = "1.0.0";
    private static final String TAG = "JsonSerializer";
    private int mId;
    private Object mExtParam;

    public SecurityDeserializer(Type type, String response) {
        super(type, response);
    }

    @Override
    public Object parser() throws RpcException {
        Object result = null;
        String key = SecurityThreadLocal.get();
        try {
            // mData is overwritten here, so the JSON error message below shows decrypted text once
            // decryption succeeds.
            mData = TriDes.decrypt(key, mData);
            JSONObject data = JSON.parseObject(mData);

            if (data == null) {
                throw new RpcException("response data is not valid");
            }

            AliUserLog.i(TAG, "response value received");
            int resultStatus = data.getIntValue("resultStatus");
            String tips = data.getString("tips");
            // Only 1000 counts as success; a missing resultStatus reads as 0 and fails.
            if (resultStatus != 1000) {
                throw new RpcException(resultStatus, tips);
            }

            if (mType == String.class) {
                result = data.getObject("result", String.class);

            } else {
                // Non-String targets re-read the result field as text and bind it to mType.
                result = JSON.parseObject(data.getString("result"), mType);
            }

        } catch (JSONException e) {
            throw new RpcException(10, "response  =" + mData + ":" + (e == null ? "" : e.getMessage()));
        } catch (RpcException e) {
            // Rethrown as-is so status errors keep their code instead of becoming the generic
            // network error.
            throw e;
        } catch (Exception e) {
            throw new RpcException("net work error");
        }

        return result;
    }
}
