// Stand-in for the web container SDK's plugin registry: plugin name -> class, plus aliases
// (plugin.method -> plugin.method). A page call is routed to the registered plugin's execute;
// an unknown plugin or an action it does not serve is answered with HY_NO_HANDLER.
package android.taobao.windvane.jsbridge;

import android.content.Intent;
import android.taobao.windvane.webview.WVWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class WVPluginManager {

    private static final Map<String, Class<? extends WVApiPlugin>> PLUGINS = new HashMap<>();
    private static final Map<String, Boolean> KEEP_INSTANCE = new HashMap<>();
    private static final Map<String, String[]> ALIASES = new HashMap<>();
    /** The plugins each web view keeps, by plugin name. */
    private static final Map<WVWebView, Map<String, WVApiPlugin>> INSTANCES = new WeakHashMap<>();

    /**
     * With keepInstance a web view makes the plugin once and keeps it for later calls and for
     * activity results; otherwise each call gets a new one.
     */
    public static synchronized void registerPlugin(String name, Class<? extends WVApiPlugin> pluginClass,
                                                   boolean keepInstance) {
        PLUGINS.put(name, pluginClass);
        KEEP_INSTANCE.put(name, keepInstance);
    }

    /** A plugin that each call makes anew. */
    public static void registerPlugin(String name, Class<? extends WVApiPlugin> pluginClass) {
        registerPlugin(name, pluginClass, false);
    }

    public static synchronized void unregisterPlugin(String name) {
        PLUGINS.remove(name);
        KEEP_INSTANCE.remove(name);
    }

    public static synchronized void registerAlias(String aliasPlugin, String aliasMethod,
                                                  String plugin, String method) {
        ALIASES.put(aliasPlugin + "." + aliasMethod, new String[]{plugin, method});
    }

    /**
     * Runs one page call on the calling thread and returns its reply channel.
     */
    public static WVCallBackContext call(WVWebView webView, String plugin, String method, String params) {
        WVApiPlugin instance;
        synchronized (WVPluginManager.class) {
            String[] target = ALIASES.get(plugin + "." + method);
            if (target != null) {
                plugin = target[0];
                method = target[1];
            }
            instance = getInstance(webView, plugin);
        }
        WVCallBackContext callback = new WVCallBackContext(webView);
        if (instance == null || !instance.execute(method, params, callback)) {
            callback.error(new WVResult(WVResult.NO_METHOD));
        }
        return callback;
    }

    public static void onActivityResult(WVWebView webView, int requestCode, int resultCode, Intent intent) {
        List<WVApiPlugin> kept;
        synchronized (WVPluginManager.class) {
            Map<String, WVApiPlugin> instances = INSTANCES.get(webView);
            if (instances == null) {
                return;
            }
            kept = new ArrayList<>(instances.values());
        }
        for (WVApiPlugin plugin : kept) {
            plugin.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private static WVApiPlugin getInstance(WVWebView webView, String name) {
        Class<? extends WVApiPlugin> pluginClass = PLUGINS.get(name);
        if (pluginClass == null) {
            return null;
        }
        boolean keep = KEEP_INSTANCE.get(name);
        Map<String, WVApiPlugin> instances = INSTANCES.get(webView);
        if (keep && instances != null && instances.containsKey(name)) {
            return instances.get(name);
        }
        WVApiPlugin plugin;
        try {
            plugin = pluginClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            return null;
        }
        plugin.initialize(webView.getContext(), webView);
        if (keep) {
            if (instances == null) {
                instances = new HashMap<>();
                INSTANCES.put(webView, instances);
            }
            instances.put(name, plugin);
        }
        return plugin;
    }
}
