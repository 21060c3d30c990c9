// Stand-in for the user-tracking analytics SDK: keeps the app's settings, sends nothing.
package com.ut.mini;

import android.app.Application;

public class UTAnalytics {

    private static final UTAnalytics INSTANCE = new UTAnalytics();

    private final UTTracker defaultTracker = new UTTracker();
    private Application application;
    private IUTApplication utApplication;
    private boolean autoPageTrack = true;

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    public void setAppApplicationInstance(Application application, IUTApplication utApplication) {
        this.application = application;
        this.utApplication = utApplication;
    }

    public void turnOffAutoPageTrack() {
        autoPageTrack = false;
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }

    /** One tracker for every name: nothing is sent anyway. */
    public UTTracker getTracker(String trackId) {
        return defaultTracker;
    }

    public void updateUserAccount(String nick, String userId) {
    }
}
