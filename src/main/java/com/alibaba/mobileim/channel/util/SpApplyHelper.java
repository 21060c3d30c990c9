/*
 * Looks up SharedPreferences.Editor.apply once by reflection and invokes it. If the method is
 * missing or the invocation throws, it falls back to commit.
 */
package com.alibaba.mobileim.channel.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SpApplyHelper {
	/**
	 * Null when apply is not found. Resolved once at class load, so the lookup is not repeated on
	 * each write.
	 */
	private static final Method applyMethod = lookupApplyMethod();

	private static Method lookupApplyMethod() {
		Method m = null;
		try {
			m = SharedPreferences.Editor.class.getMethod("apply");
		} catch (NoSuchMethodException e) {
		}
		return m;
	}

	public static void applyEditor(SharedPreferences.Editor editor) {
		if (applyMethod != null) {
			try {
				applyMethod.invoke(editor);
				return;
			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
		// apply() unavailable or failed, fall back to commit()
		editor.commit();
	}
}
