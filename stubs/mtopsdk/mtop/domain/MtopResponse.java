// Stand-in for the gateway client's reply: the body {"ret":["CODE::message"],"data":{...}} read
// into retCode/retMsg (from ret[0]) and data. A call that got no body has retCode
// ANDROID_SYS_NETWORK_ERROR and no data. The is...() checks sort the retCode into its kind.
package mtopsdk.mtop.domain;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class MtopResponse {

    private static final String PARSE_ERROR = "ANDROID_SYS_JSONDATA_PARSE_ERROR";

    private final String api;
    private final String v;
    private String retCode;
    private String retMsg;
    private String[] ret;
    private JSONObject dataJsonObject;
    private byte[] bytedata;

    /** A call that got no reply. */
    public MtopResponse(String api, String v, String retCode, String retMsg) {
        this.api = api;
        this.v = v;
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.ret = new String[]{retCode + "::" + retMsg};
    }

    /** A reply body, as sent by the gateway. */
    public MtopResponse(String api, String v, byte[] body) {
        this(api, v, PARSE_ERROR, "bad reply");
        this.bytedata = body;
        try {
            JSONObject reply = new JSONObject(new String(body, "UTF-8"));
            JSONArray rets = reply.optJSONArray("ret");
            if (rets != null && rets.length() > 0) {
                ret = new String[rets.length()];
                for (int i = 0; i < rets.length(); i++) {
                    ret[i] = rets.optString(i);
                }
                String[] parts = ret[0].split("::", 2);
                retCode = parts[0];
                retMsg = parts.length > 1 ? parts[1] : "";
            }
            dataJsonObject = reply.optJSONObject("data");
        } catch (Exception e) {
            // stays a parse error
        }
    }

    public boolean isApiSuccess() {
        return "SUCCESS".equals(retCode);
    }

    /** No reply came (no connection, or no gateway set). */
    public boolean isNetworkError() {
        return "ANDROID_SYS_NETWORK_ERROR".equals(retCode) || "ANDROID_SYS_NO_NETWORK".equals(retCode);
    }

    /** The client itself failed (e.g. an unreadable reply), not the gateway. */
    public boolean isMtopSdkError() {
        return retCode != null && retCode.startsWith("ANDROID_SYS_") && !isNetworkError();
    }

    /** The gateway refused the call (any FAIL_SYS_ code). */
    public boolean isSystemError() {
        return retCode != null && retCode.startsWith("FAIL_SYS_");
    }

    public boolean isSessionInvalid() {
        return "FAIL_SYS_SESSION_EXPIRED".equals(retCode) || "ERR_SID_INVALID".equals(retCode);
    }

    public boolean isExpiredRequest() {
        return "FAIL_SYS_REQUEST_EXPIRED".equals(retCode);
    }

    public boolean isIllegelSign() {
        return "FAIL_SYS_ILLEGAL_SIGN".equals(retCode);
    }

    public boolean isApiLockedResult() {
        return "FAIL_SYS_API_LOCKED".equals(retCode);
    }

    /** The gateway asks the user to pass a check first. */
    public boolean is41XResult() {
        return "FAIL_SYS_USER_VALIDATE".equals(retCode);
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public String[] getRet() {
        return ret;
    }

    public JSONObject getDataJsonObject() {
        return dataJsonObject;
    }

    public byte[] getBytedata() {
        return bytedata;
    }

    @Override
    public String toString() {
        return "MtopResponse[api=" + api + ", v=" + v + ", retCode=" + retCode + ", retMsg=" + retMsg
                + ", ret=" + Arrays.toString(ret) + ", data=" + dataJsonObject + "]";
    }
}
