package com.tmall.mmaster.webview.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.util.Log;

import com.tmall.mmaster.webview.TMWebView;

/**
 * A TMWebView's hand on the web container's plugin registry (WVPluginManager). The registry makes
 * the plugins and keeps them per web view; the kept plugins get their activity results through
 * WVWebView.onActivityResult, so the lifecycle calls here have nothing left to do.
 */
public class PluginManager {

    public PluginManager(TMWebView webView, Context context) {
    }

    public void registerPlugin(String pluginName, String pluginClassName) {
        try {
            // A class that isn't a WVApiPlugin makes asSubclass throw ClassCastException, which is
            // not caught here.
            WVPluginManager.registerPlugin(pluginName,
                    Class.forName(pluginClassName).asSubclass(WVApiPlugin.class), true);
        } catch (ClassNotFoundException e) {
            // A missing plugin class is only logged, so the web view still loads without that
            // plugin.
            Log.e("PluginManager", "no plugin class " + pluginClassName, e);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
