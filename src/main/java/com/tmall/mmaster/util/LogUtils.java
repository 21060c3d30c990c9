/*
 * Logging wrapper that prefixes every tag with "mmaster/", plus a JSON field reader for responses
 * and an icon font loader from assets.
 */
package com.tmall.mmaster.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONObject;

public class LogUtils {
    /**
     * 日志输出
     */
    public static void log(String tag, String msg, Throwable throwable) {
        // Tag "UriUtils" logs as "mmaster/UriUtils". With no throwable the message goes at info
        // level, otherwise at error level with the stack trace.
        tag = "mmaster/" + tag;
        if (throwable == null) {
            Log.i(tag, msg);
        } else {
            Log.e(tag, msg, throwable);
        }
    }

    public static void log(String tag, String msg) {
        log(tag, msg, null);
    }

    /**
     * Returns null when the key is absent or anything throws, including a null response or data
     * object. Non-string values are converted to strings by JSONObject.getString.
     */
    public static String getJsonString(MtopResponse response, String key) {
        try {
            JSONObject o = response.getDataJsonObject();
            if (o.has(key)) {
                return o.getString(key);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static Typeface loadIconFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "tae_sdk_plugins/msficonfont.ttf");
    }

}
