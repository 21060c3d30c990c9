// Stand-in for the push SDK's phone helper: the SIM's subscriber id, null when it can't be read.
package org.android.agoo.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtil {

    public static String getImsi(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }
}
