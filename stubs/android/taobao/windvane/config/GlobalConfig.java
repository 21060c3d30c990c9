// Stand-in for the web container SDK's global settings: what WindVaneSDK.init was given.
package android.taobao.windvane.config;

import android.content.Context;

public class GlobalConfig {

    private static final GlobalConfig INSTANCE = new GlobalConfig();

    public static Context context;
    public static EnvEnum env = EnvEnum.ONLINE;

    private WVAppParams params = new WVAppParams();

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public void initParams(WVAppParams params) {
        this.params = params;
    }

    public String getAppTag() {
        return params.appTag;
    }

    public String getAppVersion() {
        return params.appVersion;
    }

    public String getTtid() {
        return params.ttid;
    }
}
