// Stand-in for the login SDK's device-security ids (apdid, umid, utdid) and version. The security
// SDKs that issue them are not present, so they are null.
package com.ali.user.mobile.info;

public class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public String getApdid() {
        return null;
    }

    public String getUmidToken() {
        return null;
    }

    /** Not known to the stand-in. */
    public String getSdkVersion() {
        return null;
    }

    public String getUtdid() {
        return null;
    }
}
