// Stand-in for the web-core SDK's logger: android.util.Log.
package com.uc.webview.export.internal.utility;

import android.util.Log;

public class Log2 {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
