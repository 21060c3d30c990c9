// Stand-in for the gateway client's signing interface (see SDKConfig.getGlobalSign).
package mtopsdk.security;

import java.util.Map;

public interface ISign {

    String getMtopSignApi4(Map<String, String> params, String appKey);
}
