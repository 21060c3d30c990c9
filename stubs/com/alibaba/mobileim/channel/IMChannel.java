// Stand-in for the IM SDK's channel settings: the app id and SDK version the IM code reports, and
// the application context.
package com.alibaba.mobileim.channel;

import android.content.Context;

import com.alibaba.mobileim.ImContext;

public class IMChannel {
    /** Not a debug build: no extra checks. */
    public static boolean DEBUG = false;
    /** The app id of the app's own IM (not OpenIM). */
    public static int appId = 2;

    public static int getAppId() {
        return appId;
    }

    public static String getVersion() {
        return "1.0";
    }

    public static Context getAppContext() {
        return ImContext.getContext();
    }
}
