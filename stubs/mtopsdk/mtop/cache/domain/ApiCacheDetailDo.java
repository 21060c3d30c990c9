// Stand-in for the gateway client's API-cache block details (as on the CDN): the block and the
// cache settings of each API ("api$version" -> settings).
package mtopsdk.mtop.cache.domain;

import java.util.Map;

public class ApiCacheDetailDo {

    public ApiCacheBlockDo cacheBlock;
    public Map<String, ApiCacheDo> apiInfo;
}
