// Stand-in for the gateway client's per-instance settings: records them; the stand-in client
// sends none of them. The app-key indexes and app version also go to the global config.
package mtopsdk.mtop.intf;

import mtopsdk.mtop.global.SDKConfig;

import java.util.HashMap;
import java.util.Map;

public class MtopSetting {

    private static final Map<String, int[]> appKeyIndexes = new HashMap<String, int[]>();
    private static final Map<String, String> appVersions = new HashMap<String, String>();
    private static volatile String xcmdVersion;

    public static void setAppKeyIndex(String instanceId, int onlineIndex, int dailyIndex) {
        appKeyIndexes.put(instanceId, new int[]{onlineIndex, dailyIndex});
        SDKConfig.getInstance().setGlobalAppKeyIndex(onlineIndex, dailyIndex);
    }

    /** The older form, for the default instance. */
    public static void setAppKeyIndex(int onlineIndex, int dailyIndex) {
        setAppKeyIndex("INNER", onlineIndex, dailyIndex);
    }

    public static void setAppVersion(String instanceId, String appVersion) {
        appVersions.put(instanceId, appVersion);
        SDKConfig.getInstance().setGlobalAppVersion(appVersion);
    }

    /** The version of the server commands the client has applied (sent with calls by the real client). */
    public static void setXcmdVersion(String xcmdVersion) {
        MtopSetting.xcmdVersion = xcmdVersion;
    }
}
