// Stand-in for the login SDK's data provider: the app settings the SDK reads (ttid, version,
// environment, device). Login.init fills it in.
package com.ali.user.mobile.app.dataprovider;

import android.content.Context;
import android.provider.Settings;

public class DataProvider {
    protected Context context;
    protected String ttid;
    protected String productVersion;
    protected int envType;
    protected boolean taobaoApp = true;

    public void init(Context context, String ttid, String productVersion, int envType) {
        this.context = context;
        this.ttid = ttid;
        this.productVersion = productVersion;
        this.envType = envType;
    }

    public String getTTID() {
        return ttid;
    }

    /** 1 daily, 2 pre-release, 3 online. */
    public int getEnvType() {
        return envType;
    }

    /** The app key comes from the security box, which this stand-in does not have. */
    public String getAppkey() {
        return null;
    }

    public String getDeviceId() {
        return context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Phone identities are not read by the stand-in. */
    public String getImei() {
        return null;
    }

    public String getImsi() {
        return null;
    }

    public boolean isTaobaoApp() {
        return taobaoApp;
    }

    /** Single sign-on through another installed app is not offered by the stand-in. */
    public boolean needSsoV2Login() {
        return false;
    }
}
