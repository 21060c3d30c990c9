// Stand-in for the crash-reporting SDK: records the settings it is given, reports nothing.
package com.alibaba.motu.crashreporter;

import android.content.Context;

public class MotuCrashReporter {

    private static final MotuCrashReporter INSTANCE = new MotuCrashReporter();

    private boolean enabled;
    private String appId;
    private String appKey;
    private String appVersion;
    private String channel;
    private String userNick;
    private ReporterConfigure configure;

    public static MotuCrashReporter getInstance() {
        return INSTANCE;
    }

    public boolean enable(Context context, String appId, String appKey, String appVersion,
                          String channel, String userNick, ReporterConfigure configure) {
        this.appId = appId;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.channel = channel;
        this.userNick = userNick;
        this.configure = configure;
        this.enabled = true;
        return true;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }
}
