// Stand-in for the login SDK's data provider: the app settings the SDK reads (ttid, version,
// environment, device). Login.init fills it in.
package com.ali.user.mobile.app.dataprovider;

import android.content.Context;
import android.provider.Settings;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;

public class DataProvider {
    private Context context;
    private String ttid;
    private int envType;
    protected boolean taobaoApp = true;

    public void init(Context context, String ttid, String productVersion, int envType) {
        this.context = context;
        this.ttid = ttid;
        this.envType = envType;
    }

    public String getTTID() {
        return ttid;
    }

    /** 1 daily, 2 pre-release, 3 online. */
    public int getEnvType() {
        return envType;
    }

    /** The app's key in the security box (its key number 0, as the app reads it); null for none. */
    public String getAppkey() {
        try {
            return context == null ? null
                    : SecurityGuardManager.getInstance(context).getStaticDataStoreComp().getAppKeyByIndex(0, null);
        } catch (SecException e) {
            return null;
        }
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

    /** The account site: 0 is Taobao. */
    public int getSite() {
        return 0;
    }

    public boolean isTaobaoApp() {
        return taobaoApp;
    }

    /** Single sign-on through another installed app is not offered by the stand-in. */
    public boolean needSsoV2Login() {
        return false;
    }
}
