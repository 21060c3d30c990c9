// Stand-in for the gateway client's analytics hook: events are accepted and dropped.
package mtopsdk.common.ut.util;

import java.util.Map;

public class UTAdapterUtil {

    public static void commit(String page, int eventId, Object arg1, Object arg2, Object arg3, Map<String, String> args) {
    }
}
