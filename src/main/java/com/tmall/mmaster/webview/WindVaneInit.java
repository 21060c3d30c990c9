/*
 * Sets up the WindVane hybrid SDK once per process and registers the app's JS bridge plugin under
 * several plugin names. init fills app parameters from device info and the application instance,
 * then starts the SDK, its monitor and its debug support. registerPlugins installs the standard
 * APIs, registers JsBridgePlugin as MsfBase, and adds aliases so Base.openWindow, User.logout,
 * WebAppInterface.setCustomPageTitle and Scancode.scan each reach the same method of MsfBase.
 */
package com.tmall.mmaster.webview;

import android.content.Context;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.config.WVAppParams;
import android.taobao.windvane.debug.WVDebug;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.taobao.windvane.jsbridge.api.WVAPI;
import android.taobao.windvane.monitor.WVMonitor;

import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.constants.EnvConstants;

public class WindVaneInit {
    /**
     * Set at the start of the block, so any later call skips the setup entirely.
     */
    private static boolean initialized = false;

    public static void init(Context ctx) {
        if (!initialized) {
            initialized = true;
            WindVaneSDK.openLog(true);
            WindVaneSDK.setEnvMode(EnvConstants.getEnvEnum());
            WVAppParams params = new WVAppParams();
            params.imei = DeviceInfo.imei;
            params.imsi = DeviceInfo.imsi;
            params.deviceId = DeviceInfo.getImei();
            params.appKey = MasterApplication.getInstance().getAppKey();
            params.appSecret = "";
            params.ttid = DeviceInfo.getClientId();

            params.appTag = "MMaster";
            params.appVersion = MasterApplication.getInstance().getVersionName();
            // Passes the application context rather than ctx itself, whatever kind of context ctx
            // is.
            WindVaneSDK.init(ctx.getApplicationContext(), params);
            WVMonitor.init();
            WVDebug.init();
        }
    }

    public static void registerPlugins() {
        WVAPI.setup();
        // The aliases below point at MsfBase, so it is registered before them.
        WVPluginManager.registerPlugin("MsfBase", JsBridgePlugin.class, true);
        registerAlias("Base", "openWindow");
        registerAlias("User", "logout");
        registerAlias("WebAppInterface", "setCustomPageTitle");
        registerAlias("Scancode", "scan");
    }

    /**
     * Maps pluginName.method to the same method of the MsfBase plugin.
     */
    private static void registerAlias(String pluginName, String method) {
        WVPluginManager.registerAlias(pluginName, method, "MsfBase", method);
    }
}
