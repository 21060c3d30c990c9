// Stand-in for the gateway client's entry point: one instance per id; build() wraps a request
// bean in a MtopBuilder that sends it to the gateway named by the mtop.gateway setting.
package mtopsdk.mtop.intf;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.domain.IMTOPDataObject;

public class Mtop {

    private static final String DEFAULT_INSTANCE_ID = "INNER";
    private static final Map<String, Mtop> instances = new HashMap<String, Mtop>();

    private final String instanceId;
    private EnvModeEnum envMode = EnvModeEnum.ONLINE;

    private Mtop(String instanceId) {
        this.instanceId = instanceId;
    }

    public static Mtop instance(Context context) {
        return instance(DEFAULT_INSTANCE_ID, context);
    }

    public static synchronized Mtop instance(String instanceId, Context context) {
        Mtop mtop = instances.get(instanceId);
        if (mtop == null) {
            mtop = new Mtop(instanceId);
            instances.put(instanceId, mtop);
        }
        return mtop;
    }

    public Mtop switchEnvMode(EnvModeEnum envMode) {
        this.envMode = envMode;
        return this;
    }

    public MtopBuilder build(IMTOPDataObject request, String ttid) {
        return new MtopBuilder(request, ttid);
    }
}
