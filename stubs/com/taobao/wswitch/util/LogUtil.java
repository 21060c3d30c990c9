// Stand-in for the config centre's logger: android.util.Log; debug lines only outside release.
package com.taobao.wswitch.util;

import android.util.Log;

public class LogUtil {

    private static volatile boolean isRelease = true;

    public static void setIsRelease(boolean release) {
        isRelease = release;
    }

    public static void Logd(String tag, String msg) {
        if (!isRelease) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void Logi(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void Logw(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void Loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void Loge(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
