// Stand-in for the push channel's log helper: writes to the Android log.
package com.alibaba.tcms.utils;

import android.util.Log;

public class PushLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }
}
