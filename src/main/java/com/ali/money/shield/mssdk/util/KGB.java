/*
 * Holds two process-wide settings, an mtop environment mode that starts as ONLINE and a tag that
 * starts as null. It also wraps one SharedPreferences file, kgb.config.ex, with typed getters and
 * setters. The getters return the caller's default when anything throws. The setters skip null
 * keys, store through apply and ignore failures. Strings are handled differently: putString2
 * encrypts through SecurityHelper using the version name it is given, and getString2 decrypts
 * using the version name its caller passes.
 */
package com.ali.money.shield.mssdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import mtopsdk.mtop.domain.EnvModeEnum;

public class KGB {
    public static EnvModeEnum envMode;
    private static String tag;

    static {
        KGB.envMode = EnvModeEnum.ONLINE;
        KGB.tag = null;
    }

    public static String getTag() {
        return KGB.tag;
    }

    public static boolean getBoolean2(Context context, String key, boolean defaultValue) {
        boolean result;
        try {
            // Mode 4 is Context.MODE_MULTI_PROCESS, which asks Android to reload the file when
            // another process has changed it.
            result = context.getSharedPreferences("kgb.config.ex", 4).getBoolean(key, defaultValue);
            return result;
        } catch(Throwable e) {
            return defaultValue;
        }
    }

    public static int getInt2(Context context, String key, int defaultValue) {
        int result;
        try {
            result = context.getSharedPreferences("kgb.config.ex", 4).getInt(key, defaultValue);
            return result;
        } catch(Throwable e) {
            return defaultValue;
        }
    }

    public static long getLong2(Context context, String key, long defaultValue) {
        long result;
        try {
            result = context.getSharedPreferences("kgb.config.ex", 4).getLong(key, defaultValue);
            return result;
        } catch(Throwable e) {
            return defaultValue;
        }
    }

    /**
     * This getter has no caller default: a missing key, an empty stored value, a null decryption
     * result or any exception all yield an empty string.
     */
    public static String getString2(Context context, String key, String versionName) {
        String result = "";
        String str = result;
        try {
            String encrypted = context.getSharedPreferences("kgb.config.ex", 4).getString(key,"");
            if(!"".equals(encrypted)) {
                str = SecurityHelper.decrypt(context, versionName, encrypted);
                if(str == null) {
                    str = "";
                }
            }
        } catch(Throwable e) {
        }
        return str;
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        if(key != null) {
            try {
                // apply commits to memory at once and writes the file in the background, so a
                // failure during the disk write is never reported here.
                context.getSharedPreferences("kgb.config.ex", 4).edit().putBoolean(key, value).apply();
            } catch(Throwable e) {
            }
        }
    }

    public static void putInt2(Context context, String key, int value) {
        if(key != null) {
            try {
                context.getSharedPreferences("kgb.config.ex", 4).edit().putInt(key, value).apply();
            } catch(Throwable e) {
            }
        }
    }

    public static void putLong2(Context context, String key, long value) {
        if(key != null) {
            try {
                context.getSharedPreferences("kgb.config.ex", 4).edit().putLong(key, value).apply();
            } catch(Throwable e) {
            }
        }
    }

    public static void putString2(Context context, String key, String content, String versionName) {
        // A null content is never stored, so this method cannot be used to clear a key.
        if(key != null && content != null) {
            SharedPreferences spf = null;
            try {
                spf = context.getSharedPreferences("kgb.config.ex", 4);
                String encrypted = SecurityHelper.encrypt(context, versionName, content);
                // If encrypt throws, the catch is reached before the edit and nothing is written.
                spf.edit().putString(key, encrypted).apply();
            } catch(Throwable e) {
            }
        }
    }

    public static void setTag(String tag) {
        KGB.tag = tag;
    }

    public static void setEnvMode(EnvModeEnum envMode) {
        KGB.envMode = envMode;
    }
}
