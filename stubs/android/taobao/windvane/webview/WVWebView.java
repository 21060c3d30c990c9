// Stand-in for the web container SDK's web view: the platform WebView (Robolectric's under
// test) with JavaScript on and the bridge object "WindVane", whose call(plugin, method, params)
// runs a plugin call through WVPluginManager. The latest reply is kept (getLastResult).
package android.taobao.windvane.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class WVWebView extends WebView {

    private static final String BRIDGE_NAME = "WindVane";

    private final WVUIModel wvUIModel = new WVUIModel();
    private volatile String lastResult;

    public WVWebView(Context context) {
        super(context);
        init();
    }

    public WVWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WVWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, BRIDGE_NAME);
    }

    /**
     * A page's bridge call. On the main thread the call runs at once and its reply is returned
     * (null while the plugin still works on it); from the page's JavaScript thread it is posted
     * to the main thread and null is returned. Either way the reply ends up in getLastResult.
     */
    @JavascriptInterface
    public String call(final String plugin, final String method, final String params) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return WVPluginManager.call(this, plugin, method, params).getResult();
        }
        post(new Runnable() {
            @Override
            public void run() {
                WVPluginManager.call(WVWebView.this, plugin, method, params);
            }
        });
        return null;
    }

    /**
     * The JSON reply of the most recently answered call, or null.
     */
    @JavascriptInterface
    public String getLastResult() {
        return lastResult;
    }

    /**
     * Called by WVCallBackContext when a call is answered.
     */
    public void onCallbackResult(String result) {
        lastResult = result;
    }

    public void superLoadUrl(String url) {
        super.loadUrl(url);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        WVPluginManager.onActivityResult(this, requestCode, resultCode, intent);
    }

    public WVCallBackContext getWVCallBackContext() {
        return new WVCallBackContext(this);
    }

    public WVUIModel getWvUIModel() {
        return wvUIModel;
    }
}
