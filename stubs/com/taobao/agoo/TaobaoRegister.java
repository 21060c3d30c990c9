// Stand-in for the push SDK's registration API: no push server. register() hands a
// registration id to the app's push service, <package>.TaobaoIntentService; the alias is kept.
package com.taobao.agoo;

import android.content.Context;
import android.content.Intent;

public class TaobaoRegister {

    private static int agooMode;
    private static boolean debug;
    private static String registrationId;
    private static String alias;

    public static void setAgooMode(Context context, int mode) {
        agooMode = mode;
    }

    public static void setDebug(Context context, boolean debugMode, boolean logToFile) {
        debug = debugMode;
    }

    public static void register(Context context, String appKey, String ttid, int appKeyIndex, int authCodeIndex) {
        registrationId = appKey + "@" + context.getPackageName();
        Intent intent = PushChannel.toPushService(context, TaobaoBaseIntentService.COMMAND_REGISTERED);
        intent.putExtra(TaobaoBaseIntentService.EXTRA_DATA, registrationId);
        context.startService(intent);
    }

    public static void setAlias(Context context, String alias) {
        TaobaoRegister.alias = alias;
    }

    public static void removeAlias(Context context) {
        alias = null;
    }
}
