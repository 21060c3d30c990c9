package com.tmall.mmaster.common.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.tmall.mmaster.mtop.MsfUserDTO;

/**
 * The signed-in worker of the older ("homecenter") screens and their small per-user settings,
 * kept in the "user_store" preferences.
 */
public class UserStore {

    private static final String PREFS = "user_store";

    /**
     * Never null: with nothing saved the DTO has an empty name and no mobile.
     */
    public static MsfUserDTO getUser(Context context) {
        SharedPreferences prefs = prefs(context);
        MsfUserDTO user = new MsfUserDTO();
        // Missing strings read back as empty text, never null.
        user.setName(prefs.getString("name", ""));
        user.setCompanyName(prefs.getString("companyName", ""));
        // The contains() check keeps an unsaved mobile null rather than 0.
        if (prefs.contains("mobile")) {
            user.setMobile(prefs.getLong("mobile", 0));
        }
        return user;
    }

    /**
     * Saving an empty DTO (as logout does) clears the stored user.
     */
    public static void saveUser(MsfUserDTO user, Context context) {
        SharedPreferences.Editor ed = prefs(context).edit();
        // A null name or company removes the key, so getUser reads it back as empty text.
        ed.putString("name", user.getName());
        ed.putString("companyName", user.getCompanyName());
        if (user.getMobile() != null) {
            ed.putLong("mobile", user.getMobile());
        } else {
            // Removing the key is what makes hasSavedUser report no user.
            ed.remove("mobile");
        }
        ed.apply();
    }

    /**
     * Whether a user has been saved on this device (a mobile is kept).
     */
    public static boolean hasSavedUser(Context context) {
        return prefs(context).contains("mobile");
    }

    public static void setFirstUse(Context context, boolean firstUse) {
        prefs(context).edit().putBoolean("firstUse", firstUse).apply();
    }

    /**
     * 扩展工具核销订单数
     */
    public static int getVerifyCount(Context context) {
        // 0 until a count has been saved.
        return prefs(context).getInt("verifyCount", 0);
    }

    public static void saveVerifyCount(Context context, int count) {
        prefs(context).edit().putInt("verifyCount", count).apply();
    }

    /**
     * Marks that a redemption request has been sent.
     */
    public static void setVerifyPending(Context context, boolean pending) {
        prefs(context).edit().putBoolean("verifyPending", pending).apply();
    }

    /**
     * A setting stored under key, e.g. "useSystemCamera".
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    private static SharedPreferences prefs(Context context) {
        // All keys share one private file, including those read through getBoolean.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
