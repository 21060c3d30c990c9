/*
 * Wraps one SharedPreferences file as the persistent fallback for config values that ConfigValues
 * reads. init must run first because it stores the application context. Until then every read
 * reports absent (false or null) and every write is dropped. Writes use apply, which updates the
 * in-memory copy at once and queues the disk write.
 */
package com.uc.webview.export.internal.cd;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc.webview.export.internal.utility.StringUtils2;

import java.util.ArrayList;

public final class SdkPrefs {

    /**
     * Set only by init. Every method treats null as not initialized and checks it before touching
     * preferences.
     */
    private static Context appContext;
    public static void init(Context context) {
        new StringBuilder("initialize context: ").append(context);
        // Keeping the application context rather than the one passed in avoids holding an Activity
        // for the life of the process.
        appContext = context.getApplicationContext();
    }

    public static boolean contains(String name) {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return appContext != null && appContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", 0).contains(name);
    }

    public static void remove(String name) {
        if (appContext != null) {
            SharedPreferences sp = appContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", 0);
            // Absent keys are skipped, so no editor is opened and no apply is queued for nothing.
            if (sp.contains(name)) {
                SharedPreferences.Editor editor = sp.edit();
                editor.remove(name);
                editor.apply();
            }
        }
    }

    /**
     * Removes every entry in the file, not just keys registered in ConfigKeys.
     */
    public static void clear() {
        if (appContext != null) {
            SharedPreferences.Editor editor = appContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", 0).edit();
            editor.clear();
            editor.apply();
        }
    }

    /**
     * Returns false for an uninitialized store, a missing key or a stored false. Callers that must
     * tell these apart call contains first.
     */
    public static boolean getBoolean(String name) {
        if (appContext != null) {
            SharedPreferences sp = appContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", 0);
            if (sp.contains(name)) {
                new StringBuilder("getBoolean value: ").append(sp.getBoolean(name, false));
                return sp.getBoolean(name, false);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns null when uninitialized or when the key is missing, and the stored text otherwise.
     */
    public static String getString(String name) {
        if (appContext != null) {
            SharedPreferences sp = appContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", 0);
            if (sp.contains(name)) {
                new StringBuilder("getString value: ").append(sp.getString(name, ""));
                return sp.getString(name, "");
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Private: outside code writes through putValue or putListValue, which check the key's
     * registered type first.
     */
    private static void putBoolean(String name, boolean value) {
        new StringBuilder("putBoolean key: ").append(name).append(" value: ").append(value);
        if (appContext != null) {
            SharedPreferences.Editor editor = appContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", 0).edit();
            editor.putBoolean(name, value);
            editor.apply();
        }
    }

    private static void putString(String name, String value) {
        new StringBuilder("putString key: ").append(name).append(" value: ").append(value);
        if (appContext != null) {
            SharedPreferences.Editor editor = appContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", 0).edit();
            editor.putString(name, value);
            editor.apply();
        }
    }

    /**
     * Keys missing from ConfigKeys.keyTypes are ignored. For BOOLEAN keys the value must be a
     * Boolean: the cast unboxes it, throwing ClassCastException for other types and
     * NullPointerException for null.
     */
    public static void putValue(String key, Object value) {
        new StringBuilder("putValue key: ").append(key).append(" value: ").append(value);
        if (ConfigKeys.keyTypes.containsKey(key)) {
            new StringBuilder("putValue key value type: ").append(ConfigKeys.keyTypes.get(key));
            if (ConfigKeys.ValueType.BOOLEAN == ConfigKeys.keyTypes.get(key)) {
                putBoolean(key, (boolean)value);
            } else if (ConfigKeys.ValueType.STRING == ConfigKeys.keyTypes.get(key)) {
                ArrayList<String> values = CDRouter.requireInstance().getList(key);
                new StringBuilder("putValue string value: ").append(values.get(0));
                // An empty first entry is not persisted, so any value already stored for the key
                // is kept.
                if (!StringUtils2.isEmpty(values.get(0))) {
                    putString(key, values.get(0));
                }
            }
        }
    }

    /**
     * Does nothing for a null or empty list, an empty first entry, or a key that ConfigKeys does
     * not register.
     */
    public static void putListValue(String key, ArrayList<String> values) {
        new StringBuilder("putValue key: ").append(key).append(" value: ").append(values);
        if (values != null && !values.isEmpty() &&!StringUtils2.isEmpty(values.get(0))) {
            if (ConfigKeys.keyTypes.containsKey(key)) {
                new StringBuilder("putValue key value type: ").append(ConfigKeys.keyTypes.get(key));
                if (ConfigKeys.ValueType.BOOLEAN == ConfigKeys.keyTypes.get(key)) {
                    // Only the first entry counts. "true" stores true; any other text, such as
                    // "TRUE" or "1", stores false.
                    String tempValue = values.get(0);
                    boolean value = false;
                    if ("true".equals(tempValue)) {
                        value = true;
                    } else if ("false".equals(tempValue)) {
                        value = false;
                    }
                    putBoolean(key, value);
                } else if (ConfigKeys.ValueType.STRING == ConfigKeys.keyTypes.get(key)) {
                    ArrayList<String> valueList = CDRouter.requireInstance().getList(key);
                    new StringBuilder("putValue string value: ").append(valueList.get(0));
                    if (!StringUtils2.isEmpty(valueList.get(0))) {
                        putString(key, valueList.get(0));
                    }
                }
            }
        }
    }
}
