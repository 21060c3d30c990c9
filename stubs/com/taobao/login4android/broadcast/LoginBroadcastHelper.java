// Stand-in for the login SDK's broadcast helper. Login broadcasts are ordinary context broadcasts
// limited to the app's own package, so both the receivers registered here and the receivers the
// manifest declares get them.
package com.taobao.login4android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class LoginBroadcastHelper {

    /** Registers a receiver for every LoginAction, and only for those. */
    public static void registerLoginReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (LoginAction action : LoginAction.values()) {
            filter.addAction(action.name());
        }
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterLoginReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered: nothing to undo
        }
    }

    /** Sends the broadcast for one login event to the app's own receivers. */
    public static void sendLoginBroadcast(Context context, LoginAction action) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action.name());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
