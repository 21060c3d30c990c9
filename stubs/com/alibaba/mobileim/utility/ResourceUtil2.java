// Stand-in for the IM SDK's resource lookup by name: resources are the app's own.
package com.alibaba.mobileim.utility;

import android.content.Context;

public class ResourceUtil2 {

    /** The id of the named resource in the app's package, 0 if there is none. */
    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceId(Context context, String type, String name) {
        return getIdentifier(context, type, name);
    }
}
