// Stand-in for the web container SDK's call result: a JSON object whose "ret" says how the call
// ended, plus the plugin's data.
package android.taobao.windvane.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

public class WVResult {

    public static final String SUCCESS = "HY_SUCCESS";
    public static final String FAIL = "HY_FAILED";
    public static final String NO_METHOD = "HY_NO_HANDLER";

    private final JSONObject json = new JSONObject();

    public WVResult() {
    }

    public WVResult(String ret) {
        setResult(ret);
    }

    public void setResult(String ret) {
        addData("ret", ret);
    }

    public void addData(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String toJsonString() {
        return json.toString();
    }
}
