package com.tmall.mmaster.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow fakes addTab (indicators go on the host, tab content is never
 * made); these shadows let the platform's TabHost and TabSpec run, as the tab screens need, and
 * let a tab's activity start through the LocalActivityManager. Named as the app's tests' shadows
 * in com/tmall/mmaster/robolectric.properties (test resources).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * No methods are shadowed here, so every TabSpec method runs the platform's code.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** A tab's activity (LocalActivityManager) is the app's own, never an SDK sandbox's. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSandbox {

        /**
         * Answering false sends every tab's intent down the normal activity start.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
