// Stand-in for the IM SDK's second log helper: writes to the Android log.
package com.alibaba.mobileim.channel.util;

import android.util.Log;

public class LogUtil {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
