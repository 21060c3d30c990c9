// Stand-in for the network library's registry of running remote requests. The remote network
// service is not in this build, so no request is ever registered.
package anetwork.channel.aidl.adapter;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class RemoteGetterHelper {

    private static final Set<FutureResponse> TASKS =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<FutureResponse, Boolean>()));

    public static boolean containsTask(FutureResponse task) {
        return TASKS.contains(task);
    }

    public static boolean removeTask(FutureResponse task) {
        return TASKS.remove(task);
    }
}
