// Stand-in for the login SDK's resource lookup by name, in the app's own package.
package com.ali.user.mobile.utils;

import android.content.Context;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;

public class ResourceUtil {

    /** The id of the app layout with this name; 0 when there is none. */
    public static int getLayoutId(String name) {
        Context context = DataProviderFactory.getApplicationContext();
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /** The app string with this name; the name itself when there is none. */
    public static String getStringById(String name) {
        Context context = DataProviderFactory.getApplicationContext();
        if (context == null) {
            return name;
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }
}
