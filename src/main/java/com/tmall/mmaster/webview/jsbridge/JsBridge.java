package com.tmall.mmaster.webview.jsbridge;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;

import com.tmall.mmaster.webview.TMWebView;

/**
 * Bridge calls a page makes through prompt(), in the form
 * "hybrid://&lt;plugin&gt;:&lt;token&gt;/&lt;method&gt;?&lt;params&gt;". The web view's own
 * plugins (PluginManager) are asked first, then the ones registered for all pages
 * (WVPluginManager). The reply reaches the page as for the "WindVane" bridge object
 * (WVWebView.getLastResult).
 */
public class JsBridge {

    private static final String SCHEME = "hybrid://";

    private final TMWebView webView;
    private final PluginManager pluginManager;

    public JsBridge(TMWebView webView, PluginManager pluginManager) {
        this.webView = webView;
        this.pluginManager = pluginManager;
    }

    /**
     * Runs message when it is a bridge call and returns true; any other prompt returns false.
     */
    public boolean callMethod(String message) {
        if (message == null || !message.startsWith(SCHEME)) {
            return false;
        }
        String call = message.substring(SCHEME.length());
        int slash = call.indexOf('/');
        if (slash < 0) {
            return false;
        }
        int colon = call.indexOf(':');
        String plugin = call.substring(0, colon >= 0 && colon < slash ? colon : slash);
        int query = call.indexOf('?', slash);
        String method = call.substring(slash + 1, query < 0 ? call.length() : query);
        String params = query < 0 ? "{}" : call.substring(query + 1);

        WVApiPlugin own = pluginManager.getPlugin(plugin);
        if (own != null) {
            WVCallBackContext callback = new WVCallBackContext(webView);
            if (!own.execute(method, params, callback)) {
                callback.error();
            }
        } else {
            WVPluginManager.call(webView, plugin, method, params);
        }
        return true;
    }
}
