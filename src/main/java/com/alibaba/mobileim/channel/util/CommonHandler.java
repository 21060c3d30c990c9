/*
 * Lazily starts one background HandlerThread and shares a single Handler on its looper;
 * synchronized so that concurrent first calls share it.
 */
package com.alibaba.mobileim.channel.util;

import android.os.Handler;
import android.os.HandlerThread;

public class CommonHandler {
	private static Handler handler;

	public static synchronized Handler getHandler() {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("commonHandlerThread");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		return handler;
	}
}
