/*
 * Sends debug, info, warning and error log calls to TLog when its class and methods resolve at
 * class load, otherwise to android.util.Log. The static initializer sets the Method fields and the
 * tLogEnabled flag once. Each public method then checks that flag and either calls invoke or the
 * matching Log method with the same arguments.
 */
package org.android.agoo.log;

import android.util.Log;

import java.lang.reflect.Method;

public class TLogAdapter {
	private static final String TAG = "awcn.TLogAdapter";
	/**
	 * Cleared only when TLog's class or one of its methods fails to resolve, so while it stays
	 * true every Method field below is set.
	 */
	private static boolean tLogEnabled = true;

	private static Class<?> tlogCls = null;
	private static Method logd = null;
	private static Method logi = null;
	private static Method logw = null;
	private static Method loge = null;
	private static Method logeThrowable = null;

	// Resolve TLog's methods by reflection; if TLog is missing, logging falls back to android.util.Log.
	static {
		try {
			tlogCls = Class.forName("com.taobao.tao.log.TLog");

			logd = tlogCls.getDeclaredMethod("logd", String.class, String.class);
			logi = tlogCls.getDeclaredMethod("logi", String.class, String.class);
			logw = tlogCls.getDeclaredMethod("logw", String.class, String.class);
			loge = tlogCls.getDeclaredMethod("loge", String.class, String.class);
			// Separate three-argument overload so the Throwable variant of e keeps the stack
			// trace.
			logeThrowable = tlogCls.getDeclaredMethod("loge", String.class, String.class, Throwable.class);

		} catch (ClassNotFoundException e) {
			tLogEnabled = false;
			Log.w(TAG, "cannot find TLog class.", e);
		} catch (NoSuchMethodException e) {
			tLogEnabled = false;
			Log.w(TAG, "cannot find method.", e);
		}
	}

	/**
	 * A failed reflective call is only warned about under TAG. The message itself is not re-sent
	 * to android.util.Log.
	 */
	private static void invoke(Method method, Object... args) {
		try {
			method.invoke(tlogCls, args);
		} catch (Exception e) {
			Log.w(TAG, "invoke method error", e);
		}
	}

	public static void d(String tag, String msg) {
		if (tLogEnabled) {
			invoke(logd, tag, msg);
		} else {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (tLogEnabled) {
			invoke(logi, tag, msg);
		} else {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (tLogEnabled) {
			invoke(logw, tag, msg);
		} else {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (tLogEnabled) {
			invoke(loge, tag, msg);
		} else {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (tLogEnabled) {
			invoke(logeThrowable, tag, msg, tr);
		} else {
			Log.e(tag, msg, tr);
		}
	}
}
