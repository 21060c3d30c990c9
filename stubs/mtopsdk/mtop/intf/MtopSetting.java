// Stand-in for the gateway client's per-instance settings: the app-key indexes and app version go
// to the global config (one for all instances); the stand-in client sends none of them.
package mtopsdk.mtop.intf;

import mtopsdk.mtop.global.SDKConfig;

public class MtopSetting {

    public static void setAppKeyIndex(String instanceId, int onlineIndex, int dailyIndex) {
        SDKConfig.getInstance().setGlobalAppKeyIndex(onlineIndex, dailyIndex);
    }

    /** The older form, for the default instance. */
    public static void setAppKeyIndex(int onlineIndex, int dailyIndex) {
        setAppKeyIndex("INNER", onlineIndex, dailyIndex);
    }

    public static void setAppVersion(String instanceId, String appVersion) {
        SDKConfig.getInstance().setGlobalAppVersion(appVersion);
    }

    /** The version of the server commands the client has applied (sent with calls by the real client). */
    public static void setXcmdVersion(String xcmdVersion) {
    }
}
