// Stand-in for the gateway client's global config. Its signer is a plain digest, as from a
// security box that holds no secrets: MD5 over the sorted parameters and the app key. The
// context, environment and app version are those the app gives the client (Mtop, MtopSetting);
// the app key is the security box's key at the environment's index (see MtopSetting).
package mtopsdk.mtop.global;

import android.content.Context;

import com.alibaba.wireless.security.open.SecurityGuardManager;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.security.ISign;

public class SDKConfig {

    private static final SDKConfig instance = new SDKConfig();

    private final ISign globalSign = new ISign() {
        @Override
        public String getMtopSignApi4(Map<String, String> params, String appKey) {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
            text.append(appKey);
            try {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
                    hex.append(String.format("%02x", b & 0xff));
                }
                return hex.toString();
            } catch (Exception e) {
                return null;
            }
        }
    };

    private volatile Context globalContext;
    private volatile EnvModeEnum globalEnvMode = EnvModeEnum.ONLINE;
    private volatile String globalAppVersion;
    private volatile int onlineAppKeyIndex;
    private volatile int dailyAppKeyIndex;

    public static SDKConfig getInstance() {
        return instance;
    }

    public ISign getGlobalSign() {
        return globalSign;
    }

    public Context getGlobalContext() {
        return globalContext;
    }

    public void setGlobalContext(Context context) {
        this.globalContext = context;
    }

    public EnvModeEnum getGlobalEnvMode() {
        return globalEnvMode;
    }

    public void setGlobalEnvMode(EnvModeEnum envMode) {
        this.globalEnvMode = envMode;
    }

    public String getGlobalAppVersion() {
        return globalAppVersion;
    }

    public void setGlobalAppVersion(String appVersion) {
        this.globalAppVersion = appVersion;
    }

    public void setGlobalAppKeyIndex(int onlineIndex, int dailyIndex) {
        this.onlineAppKeyIndex = onlineIndex;
        this.dailyAppKeyIndex = dailyIndex;
    }

    /** The security box's app key for the environment (the daily index for TEST); null for none. */
    public String getGlobalAppKey() {
        int index = globalEnvMode == EnvModeEnum.TEST || globalEnvMode == EnvModeEnum.TEST_SANDBOX
                ? dailyAppKeyIndex : onlineAppKeyIndex;
        try {
            return SecurityGuardManager.getInstance(globalContext).getStaticDataStoreComp().getAppKeyByIndex(index, "");
        } catch (Exception e) {
            return null;
        }
    }

    /** The folder for the client's files: the app's files folder. */
    public String getGlobalSaveFileRootDir() {
        return globalContext == null ? null : globalContext.getFilesDir().getAbsolutePath();
    }
}
