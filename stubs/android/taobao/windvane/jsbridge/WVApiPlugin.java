// Stand-in for the web container SDK's plugin base: a page's call (plugin, method, params)
// reaches execute(); the plugin answers through the WVCallBackContext.
package android.taobao.windvane.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.taobao.windvane.webview.WVWebView;

public abstract class WVApiPlugin {

    /** The context of the web view the plugin serves (usually its activity). */
    protected Context mContext;

    public void initialize(Context context, WVWebView webView) {
        mContext = context;
    }

    /**
     * Returns false when the plugin does not serve the action.
     */
    public abstract boolean execute(String action, String params, WVCallBackContext callbackContext);

    /**
     * Activity results reach the plugins a web view keeps (see WVPluginManager.registerPlugin).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
