// Stand-in for the push channel's settings store: strings in the app's shared preferences.
package com.alibaba.tcms;

import android.content.Context;

public class PersistManager {
    private static final PersistManager INSTANCE = new PersistManager();
    private static final String PREFS = "tcms";

    public static PersistManager getInstance() {
        return INSTANCE;
    }

    public String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
