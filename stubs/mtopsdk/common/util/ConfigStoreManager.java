// Stand-in for the gateway client's settings store: one preferences file per store name, each
// item under prefix + key.
package mtopsdk.common.util;

import android.content.Context;

public class ConfigStoreManager {

    private static final ConfigStoreManager INSTANCE = new ConfigStoreManager();

    public static ConfigStoreManager getInstance() {
        return INSTANCE;
    }

    public boolean saveConfigItem(Context context, String store, String prefix, String key, String value) {
        if (context == null || key == null) {
            return false;
        }
        return context.getSharedPreferences(store, Context.MODE_PRIVATE).edit()
                .putString(prefix + key, value).commit();
    }

    public String getConfigItem(Context context, String store, String prefix, String key) {
        if (context == null || key == null) {
            return null;
        }
        return context.getSharedPreferences(store, Context.MODE_PRIVATE).getString(prefix + key, null);
    }
}
