/*
 * Handles package-removed broadcasts by taking the package name from the intent's data string and
 * starting an AppRemoveThread for it. formatTime is shared with that thread to render the install
 * and uninstall times.
 */
package com.ali.money.shield.mssdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ali.money.shield.mssdk.util.Logger;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class AppRemoveReceiver extends BroadcastReceiver {
	/**
	 * The value goes to setTimeInMillis, so it is milliseconds since the epoch; 0 renders as
	 * 1970-01-01 00:00:00 in UTC, shifted by the device's default zone, as year-month-day and
	 * 24-hour time.
	 */
	final String formatTime(long dateSeconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateSeconds);
		Formatter f = new Formatter(Locale.CHINA);
		String s = f.format("%1$tY-%1$tm-%1$td %1$tT", new Object[] { calendar }).toString();
		f.close();
		return s;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ((context == null) || (intent == null)
				|| (!"android.intent.action.PACKAGE_REMOVED".equalsIgnoreCase(intent.getAction())))
			return;
		Logger.debug("MS-SDK", "-----package removed broadcast-----");
		String pkgName = intent.getDataString();
		Logger.debug("MS-SDK", pkgName + " removed");
		// data string has the form "package:<name>"
		String[] parts = pkgName.split(":");
		// For "package:com.example.app" the name is parts[1]; a string without a colon splits into
		// one part, and no thread starts.
		if ((parts != null) && (parts.length > 1))
			new AppRemoveThread(this, context, parts[1]).start();
	}
}
