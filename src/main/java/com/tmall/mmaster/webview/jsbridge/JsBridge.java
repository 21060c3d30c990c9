package com.tmall.mmaster.webview.jsbridge;

import com.tmall.mmaster.webview.TMWebView;

/**
 * The prompt() side of a TMWebView's bridge. Pages reach the plugins through the web container's
 * JavaScript interface (WVWebView's "WindVane" object, routed by WVPluginManager), so a prompt
 * message is never a bridge call: callMethod answers false and the prompt gets its default
 * handling.
 */
public class JsBridge {

    /**
     * Keeps nothing from its arguments; the bridge holds no state.
     */
    public JsBridge(TMWebView webView, PluginManager pluginManager) {
    }

    public boolean callMethod(String message) {
        return false;
    }
}
