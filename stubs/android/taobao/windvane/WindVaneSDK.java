// Stand-in for the web container SDK's entry point: keeps the app's parameters and environment
// in GlobalConfig for the container's other classes.
package android.taobao.windvane;

import android.content.Context;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.config.WVAppParams;

public class WindVaneSDK {

    private static boolean logEnabled;

    public static void openLog(boolean enable) {
        logEnabled = enable;
    }

    public static void setEnvMode(EnvEnum env) {
        GlobalConfig.env = env;
    }

    public static void init(Context context, WVAppParams params) {
        GlobalConfig.context = context;
        GlobalConfig.getInstance().initParams(params);
    }
}
