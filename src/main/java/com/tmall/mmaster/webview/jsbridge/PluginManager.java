package com.tmall.mmaster.webview.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.util.Log;

import com.tmall.mmaster.webview.TMWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The plugins one TMWebView serves itself (TMWebView.registerPlugin: name -> plugin class name).
 * A plugin is made on its first call and kept until the web view is destroyed; kept plugins get
 * the web view's activity results.
 */
public class PluginManager {

    private static final String TAG = PluginManager.class.getSimpleName();

    private final TMWebView webView;
    private final Context context;
    private final Map<String, String> pluginClassNames = new HashMap<String, String>();
    private final Map<String, WVApiPlugin> plugins = new HashMap<String, WVApiPlugin>();

    public PluginManager(TMWebView webView, Context context) {
        this.webView = webView;
        this.context = context;
    }

    public void registerPlugin(String pluginName, String pluginClassName) {
        pluginClassNames.put(pluginName, pluginClassName);
    }

    /**
     * The plugin registered under pluginName, or null when there is none or it cannot be made.
     */
    public WVApiPlugin getPlugin(String pluginName) {
        WVApiPlugin plugin = plugins.get(pluginName);
        String className = pluginClassNames.get(pluginName);
        if (plugin == null && className != null) {
            try {
                plugin = (WVApiPlugin) Class.forName(className).newInstance();
                plugin.initialize(context, webView);
                plugins.put(pluginName, plugin);
            } catch (Exception e) {
                Log.e(TAG, "cannot create plugin " + className, e);
            }
        }
        return plugin;
    }

    /**
     * Plugins have no pause hook; they keep their state while the page is paused.
     */
    public void onPause() {
    }

    /**
     * Plugins have no resume hook; see onPause.
     */
    public void onResume() {
    }

    public void onDestroy() {
        plugins.clear();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (WVApiPlugin plugin : new ArrayList<WVApiPlugin>(plugins.values())) {
            plugin.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
