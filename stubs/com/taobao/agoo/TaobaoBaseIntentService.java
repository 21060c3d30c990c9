// Stand-in for the push SDK's receiving service: an IntentService that hands each push Intent
// to the app's callbacks by its "command" extra.
package com.taobao.agoo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class TaobaoBaseIntentService extends IntentService {

    /** Extra naming the kind of push Intent: one of the COMMAND_* values. */
    public static final String EXTRA_COMMAND = "command";
    /** Extra carrying the error text (error) or the registration id (registered/unregistered). */
    public static final String EXTRA_DATA = "data";

    /** A pushed message; its text is in the "body" extra, which onMessage reads. */
    public static final String COMMAND_MESSAGE = "message";
    public static final String COMMAND_ERROR = "error";
    public static final String COMMAND_REGISTERED = "registered";
    public static final String COMMAND_UNREGISTERED = "unregistered";

    public TaobaoBaseIntentService() {
        super("TaobaoBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String command = intent.getStringExtra(EXTRA_COMMAND);
        String data = intent.getStringExtra(EXTRA_DATA);
        Context context = getApplicationContext();
        if (COMMAND_MESSAGE.equals(command)) {
            onMessage(context, intent);
        } else if (COMMAND_ERROR.equals(command)) {
            onError(context, data);
        } else if (COMMAND_REGISTERED.equals(command)) {
            onRegistered(context, data);
        } else if (COMMAND_UNREGISTERED.equals(command)) {
            onUnregistered(context, data);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String error);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
