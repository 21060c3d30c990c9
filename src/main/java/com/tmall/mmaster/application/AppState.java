package com.tmall.mmaster.application;

/**
 * Process-wide flags of the push/login start-up.
 */
public class AppState {
    /**
     * Whether a Taobao login binds the push alias to the user (TaobaoAccountBroadcastReceiver).
     * Nothing turns it off.
     */
    public static boolean aliasEnabled = true;

    /**
     * Set by MSplashActivity once push registration and the login check went through.
     */
    public static boolean initialized = false;
}
