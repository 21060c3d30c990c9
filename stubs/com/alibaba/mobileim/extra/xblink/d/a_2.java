// Stand-in for the IM SDK's web-container debug log (kept under the name its caller uses, no clear
// name is known): writes to the Android log.
package com.alibaba.mobileim.extra.xblink.d;

import android.util.Log;

public class a_2 {
    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }
}
