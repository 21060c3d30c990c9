/*
 * Builds the form fields of an encrypted RPC request: operation type, id, optional extParam and
 * the encrypted request data. packet() creates a fresh 24-character random key per request, stores
 * it in a thread-local so later code on the same thread can reach it, and uses it as the 3DES key
 * for the parameters. That key is itself RSA-encrypted with the public key from RSAKey, and both
 * ciphertexts are joined into one length-prefixed string.
 */
package com.ali.user.mobile.rpc.protocol.securityjson;

import android.text.TextUtils;

import com.ali.user.mobile.log.AliUserLog;
import com.ali.user.mobile.rpc.RSAKey;
import com.ali.user.mobile.rpc.exception.RpcException;
import com.ali.user.mobile.rpc.protocol.AbstractSerializer;
import com.ali.user.mobile.rpc.safe.Rsa;
import com.ali.user.mobile.rpc.safe.TriDes;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SecuritySerializer extends AbstractSerializer {

    public static final String VERSION = "1.0.0";
    private static final String TAG = "JsonSerializer";
    /**
     * Sent as the id field; it stays 0 unless setId is called before packet().
     */
    private int mId;
    private Object mExtParam;

    public SecuritySerializer(String operationType, Object params) {
        super(operationType, params);
    }

    @Override
    public void setExtParam(Object param) throws RpcException {
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public static String getEncryptedData(String random, String data) {
        String content = "";
        String rsaPubkey = RSAKey.getRsaPubkey();
        if (TextUtils.isEmpty(rsaPubkey)) {
            // Without a public key the random 3DES key cannot be wrapped, so the request is
            // refused instead of sending unreadable data.
            throw new IllegalArgumentException("get rsa from server failed!!!");
        }
        // the random 3DES key is sent RSA-encrypted, the data 3DES-encrypted, each prefixed by its hex length
        String randomDesKeyEncryptedStr = Rsa.encrypt(random, rsaPubkey);
        String desEncripted = TriDes.encrypt(random, data);
        // Each length is written as eight uppercase hex digits before its text, so a 172-character
        // RSA part is prefixed with 000000AC and the receiver can split the two parts.
        content = String.format(Locale.getDefault(), "%08X%s%08X%s", randomDesKeyEncryptedStr.length(),
            randomDesKeyEncryptedStr, desEncripted.length(), desEncripted);

        return content;
    }

    @Override
    public Object packet() throws RpcException {
        String random = SecurityKey.getRandomString(24);
        // Must run before building the fields, since the same random value is used for encryption
        // below.
        SecurityThreadLocal.set(random);
        List<NameValuePair> requests = new ArrayList<NameValuePair>();

        if (mExtParam != null) {
            requests.add(new BasicNameValuePair("extParam", JSON.toJSONString(mExtParam)));
        }

        requests.add(new BasicNameValuePair("operationType", mOperationType));
        requests.add(new BasicNameValuePair("id", mId + ""));
        // Null params are sent unencrypted as an empty JSON array; other params are serialized
        // without circular-reference markers before encryption.
        requests.add(new BasicNameValuePair("requestData", mParams == null ? "[]" : getEncryptedData(random,
            JSON.toJSONString(mParams, SerializerFeature.DisableCircularReferenceDetect))));

        return requests;
    }

}
