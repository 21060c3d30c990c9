/*
 * Starts a new AppInstallThread for each broadcast it receives, so the waiting and checking run
 * off the receiver's thread.
 */
package com.ali.money.shield.mssdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppInstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		new AppInstallThread(this, context, intent).start();
	}
}
