// Stand-in for the web core's statistics. The web core is not in this build, so there is no
// instance (getInstance() gives null) and StatFacade drops every statistic.
package com.uc.webview.export.internal.detector.crypto;

import android.util.Pair;

import java.util.HashMap;

public abstract class WaStatImpl {

    public static WaStatImpl getInstance() {
        return null;
    }

    public abstract void statPv(String url);

    public abstract void stat(String subTag);

    public abstract void statEvent(String url, String cookies);

    public abstract void statPair(Pair<String, HashMap<String, String>> pair);

    public abstract void setEnabled(boolean enabled);

    public abstract void flush();
}
