package com.tmall.mmaster.webview;

import com.tmall.mmaster.application.MasterApplication;

/**
 * Process-wide web container setup, done once before the first TMWebView: the WindVane SDK and
 * the app's bridge plugin with its aliases (WindVaneInit).
 */
public class WebViewSetup {

    private static boolean done = false;

    public static synchronized void init() {
        if (!done) {
            done = true;
            WindVaneInit.init(MasterApplication.getInstance());
            WindVaneInit.registerPlugins();
        }
    }
}
