// Stand-in for the image library's logger: android.util.Log above a minimum level.
package com.facebook.common.logging;

import android.util.Log;

public class FLog {

    private static int minimumLevel = Log.WARN;

    public static void setMinimumLoggingLevel(int level) {
        minimumLevel = level;
    }

    public static void v(String tag, String msg) {
        if (minimumLevel <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (minimumLevel <= Log.WARN) {
            Log.w(tag, msg);
        }
    }
}
