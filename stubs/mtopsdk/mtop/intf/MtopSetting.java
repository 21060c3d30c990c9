// Stand-in for the gateway client's per-instance settings: records them; the stand-in client
// sends neither.
package mtopsdk.mtop.intf;

import java.util.HashMap;
import java.util.Map;

public class MtopSetting {

    private static final Map<String, int[]> appKeyIndexes = new HashMap<String, int[]>();
    private static final Map<String, String> appVersions = new HashMap<String, String>();

    public static void setAppKeyIndex(String instanceId, int onlineIndex, int dailyIndex) {
        appKeyIndexes.put(instanceId, new int[]{onlineIndex, dailyIndex});
    }

    public static void setAppVersion(String instanceId, String appVersion) {
        appVersions.put(instanceId, appVersion);
    }
}
