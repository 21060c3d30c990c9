package com.tmall.mmaster.webview;

import com.tmall.mmaster.application.MasterApplication;

/**
 * Web container setup that each TMWebView asks for before it is used: the WindVane SDK (set up
 * once, see WindVaneInit.init) and the app's bridge plugin with its aliases.
 */
public class WebViewSetup {

    public static void init() {
        // WindVane is set up before plugins are registered with it.
        WindVaneInit.init(MasterApplication.getInstance());
        WindVaneInit.registerPlugins();
    }
}
