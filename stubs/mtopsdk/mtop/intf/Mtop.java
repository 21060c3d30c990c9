// Stand-in for the gateway client's entry point: one instance per id; build() wraps a request
// bean in a MtopBuilder that sends it to the gateway named by the mtop.gateway setting. The first
// instance made with an application's context starts the client as the real one starts: the
// global config gets the context, the config centre is started with the client's API-cache group
// and the API-cache settings follow that group (CacheConfigManager).
package mtopsdk.mtop.intf;

import android.content.Context;

import com.taobao.wswitch.business.ConfigContainer;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.cache.config.CacheConfigManager;
import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.global.SDKConfig;

public class Mtop {

    private static final String DEFAULT_INSTANCE_ID = "INNER";
    private static final Map<String, Mtop> instances = new HashMap<String, Mtop>();

    public static Mtop instance(Context context) {
        return instance(DEFAULT_INSTANCE_ID, context);
    }

    public static synchronized Mtop instance(String instanceId, Context context) {
        Mtop mtop = instances.get(instanceId);
        if (mtop == null) {
            mtop = new Mtop();
            instances.put(instanceId, mtop);
        }
        if (context != null && SDKConfig.getInstance().getGlobalContext() != context.getApplicationContext()) {
            start(context.getApplicationContext());
        }
        return mtop;
    }

    private static void start(Context context) {
        SDKConfig config = SDKConfig.getInstance();
        config.setGlobalContext(context);
        EnvModeEnum env = config.getGlobalEnvMode();
        ConfigContainer.getInstance().init(config.getGlobalAppKey(), null, config.getGlobalAppVersion(), context,
                env == EnvModeEnum.ONLINE || env == EnvModeEnum.PREPARE, new String[]{"mtopsdk_apicache_blockinfo"});
        CacheConfigManager.getInstance().initCacheConfigReceiverRegister();
    }

    public Mtop switchEnvMode(EnvModeEnum envMode) {
        SDKConfig.getInstance().setGlobalEnvMode(envMode);
        return this;
    }

    public MtopBuilder build(IMTOPDataObject request, String ttid) {
        return new MtopBuilder(request);
    }
}
