// Stand-in for the web container SDK's reply channel of one page call: success/error turn the
// WVResult into JSON, keep it (getResult) and hand it to the web view (WVWebView.getLastResult).
package android.taobao.windvane.jsbridge;

import android.taobao.windvane.webview.WVWebView;

import org.json.JSONObject;

public class WVCallBackContext {

    private final WVWebView webView;
    private String result;

    public WVCallBackContext(WVWebView webView) {
        this.webView = webView;
    }

    public void success() {
        success(new WVResult());
    }

    public void success(WVResult result) {
        result.setResult(WVResult.SUCCESS);
        deliver(result);
    }

    public void error() {
        error(new WVResult(WVResult.FAIL));
    }

    void error(WVResult result) {
        deliver(result);
    }

    /**
     * Dispatches a DOM event named event on the page's document; data (JSON) is its detail.
     */
    public void fireEvent(String event, String data) {
        if (webView != null) {
            webView.evaluateJavascript("document.dispatchEvent(new CustomEvent(" + JSONObject.quote(event)
                    + ",{detail:" + (data == null ? "null" : data) + "}))", null);
        }
    }

    /**
     * The reply as JSON, or null while the call is still pending.
     */
    public String getResult() {
        return result;
    }

    private void deliver(WVResult reply) {
        result = reply.toJsonString();
        if (webView != null) {
            webView.onCallbackResult(result);
        }
    }
}
