/*
 * Reads and writes one SharedPreferences file, "channel_pre" in private mode. The file is opened
 * lazily through PrefsHolder on the first getPrefs call, and every setter writes through
 * SpApplyHelper.
 */
package com.alibaba.mobileim.channel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.mobileim.channel.IMChannel;

public class PreferenceUtils {

	public static final SharedPreferences getPrefs() {
		return PrefsHolder.prefs;
	}

	public static void setInt(String key, int value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt(key, value);
		SpApplyHelper.applyEditor(editor);
	}

	public static int getIntOrDefault(String key, int defValue) {
		return getPrefs().getInt(key, defValue);
	}

	public static void setLong(String key, long value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putLong(key, value);
		SpApplyHelper.applyEditor(editor);
	}

	public static long getLong(String key) {
		// Missing keys read as 0.
		return getLongOrDefault(key, 0);
	}

	public static long getLongOrDefault(String key, long defValue) {
		return getPrefs().getLong(key, defValue);
	}

	public static void setString(String key, String value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(key, value);
		SpApplyHelper.applyEditor(editor);
	}

	public static String getString(String key) {
		// Missing keys read as "", not null.
		return getStringOrDefault(key, "");
	}

	public static String getStringOrDefault(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	public static int getIntFromChannelPrefs(Context context, String key,
			int defValue) {
		// Reads the same "channel_pre" file through the given context. This lets callers read
		// before IMChannel's application context is set.
		SharedPreferences prefs = context.getSharedPreferences(
				"channel_pre", Context.MODE_PRIVATE);
		return prefs.getInt(key, defValue);
	}

	/**
	 * The holder class is initialised only on its first use, so IMChannel.getAppContext() must
	 * return a context by the time getPrefs is first called; otherwise class initialisation fails.
	 */
	private static class PrefsHolder {
		private static final SharedPreferences prefs = IMChannel.getAppContext()
				.getSharedPreferences("channel_pre", Context.MODE_PRIVATE);
	}

}
