// Stand-in for the gateway client's global config. Its signer is a plain digest, as from a
// security box that holds no secrets: MD5 over the sorted parameters and the app key.
package mtopsdk.mtop.global;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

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

    public static SDKConfig getInstance() {
        return instance;
    }

    public ISign getGlobalSign() {
        return globalSign;
    }
}
