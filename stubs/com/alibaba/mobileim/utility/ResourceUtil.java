// Stand-in for the IM SDK's older resource lookup by name (same as ResourceUtil2).
package com.alibaba.mobileim.utility;

import android.content.Context;

public class ResourceUtil {

    public static int getIdentifier(Context context, String type, String name) {
        return ResourceUtil2.getIdentifier(context, type, name);
    }
}
