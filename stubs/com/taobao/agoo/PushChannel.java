// Stand-in for the push SDK's channel from its push server: no server; deliver() hands a pushed
// message to the app's push service, <package>.TaobaoIntentService, as the SDK does: a started
// service Intent with the extras "command" ("message") and "body" (the message's JSON text).
package com.taobao.agoo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class PushChannel {

    private PushChannel() {
    }

    /** Delivers one pushed message, e.g. {"title": .., "text": .., "exts": {..}}. */
    public static void deliver(Context context, String body) {
        Intent intent = toPushService(context, TaobaoBaseIntentService.COMMAND_MESSAGE);
        intent.putExtra("body", body);
        context.startService(intent);
    }

    static Intent toPushService(Context context, String command) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(),
                context.getPackageName() + ".TaobaoIntentService"));
        intent.putExtra(TaobaoBaseIntentService.EXTRA_COMMAND, command);
        return intent;
    }
}
