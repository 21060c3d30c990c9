// Stand-in for the config centre's token store: the preferences file "wswitch_config_cache".
package com.taobao.wswitch.util;

import android.content.Context;

public class ConfigCache {

    public static String getConfigToken(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("wswitch_config_cache", Context.MODE_PRIVATE).getString("configToken", null);
    }

    public static void saveConfigToken(Context context, String token) {
        if (context != null) {
            context.getSharedPreferences("wswitch_config_cache", Context.MODE_PRIVATE).edit()
                    .putString("configToken", token).commit();
        }
    }
}
