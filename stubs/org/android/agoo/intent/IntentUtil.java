// Stand-in for the push SDK's hand-over of another push channel's device token to the push
// service. The stand-in push service has no use for it, so the token is dropped.
package org.android.agoo.intent;

import android.content.Context;

public class IntentUtil {

    public static void sendOtherChannel(Context context, String token, String channel) {
    }
}
