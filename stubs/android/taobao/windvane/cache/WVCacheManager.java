// Stand-in for the web container SDK's cache: a "wvcache" folder in the app's cache directory.
package android.taobao.windvane.cache;

import android.content.Context;
import android.taobao.windvane.config.GlobalConfig;

import java.io.File;

public class WVCacheManager {

    private static final WVCacheManager INSTANCE = new WVCacheManager();

    public static WVCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the cache folder's path, or null before WindVaneSDK.init.
     */
    public String getCacheDir(boolean isAutoTest) {
        if (GlobalConfig.context == null) {
            return null;
        }
        File dir = new File(GlobalConfig.context.getCacheDir(), "wvcache");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public void clearCache(Context context) {
        File[] files = new File(context.getCacheDir(), "wvcache").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
