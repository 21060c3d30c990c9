// Stand-in for the gateway client's call builder: syncRequest() POSTs the request bean's own
// properties (all but API_NAME, VERSION, NEED_ECODE and NEED_SESSION) as a JSON object to
// <mtop.gateway>/<API_NAME>/<VERSION>; asyncRequest() does the same on a background thread and
// hands the reply to the finish listener added with addListener, on that thread.
package mtopsdk.mtop.intf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.login4android.Login;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopListener;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopBuilder {

    private static final String NETWORK_ERROR = "ANDROID_SYS_NETWORK_ERROR";

    private final IMTOPDataObject request;
    private int connectionTimeout = 10000;
    private int socketTimeout = 15000;
    private MtopListener listener;

    MtopBuilder(IMTOPDataObject request) {
        this.request = request;
    }

    /** The HTTP method (the stand-in always POSTs). */
    public MtopBuilder reqMethod(MethodEnum method) {
        return this;
    }

    public MtopBuilder setConnectionTimeoutMilliSecond(int timeout) {
        this.connectionTimeout = timeout;
        return this;
    }

    public MtopBuilder setSocketTimeoutMilliSecond(int timeout) {
        this.socketTimeout = timeout;
        return this;
    }

    public MtopBuilder addListener(MtopListener listener) {
        this.listener = listener;
        return this;
    }

    /** The user the call is made for (the stand-in sends it nowhere). */
    public MtopBuilder setReqUserId(String reqUserId) {
        return this;
    }

    /** The calling business's id (the stand-in sends it nowhere). */
    public MtopBuilder setBizId(int bizId) {
        return this;
    }

    public MtopResponse syncRequest() {
        JSONObject params = JSON.parseObject(JSON.toJSONString(request));
        String api = params.getString("API_NAME");
        String version = params.getString("VERSION");
        params.remove("API_NAME");
        params.remove("VERSION");
        params.remove("NEED_ECODE");
        if (Boolean.TRUE.equals(params.remove("NEED_SESSION"))) {
            // The signed-in account's session goes along, as the login SDK hands it to the gateway
            // client; no request property can be named "x-sid" or "x-uid".
            params.put("x-sid", Login.getSid());
            params.put("x-uid", Login.getUserId());
        }
        String gateway = System.getProperty("mtop.gateway");
        if (gateway == null) {
            return new MtopResponse(api, version, NETWORK_ERROR, "mtop.gateway is not set");
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(gateway + "/" + api + "/" + version).openConnection();
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(socketTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(params.toJSONString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new MtopResponse(api, version, body.toByteArray());
        } catch (Exception e) {
            return new MtopResponse(api, version, NETWORK_ERROR, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void asyncRequest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MtopResponse response = syncRequest();
                if (listener instanceof MtopCallback.MtopFinishListener) {
                    ((MtopCallback.MtopFinishListener) listener).onFinished(new MtopFinishEvent(response), null);
                }
            }
        }, "mtop-async").start();
    }
}
