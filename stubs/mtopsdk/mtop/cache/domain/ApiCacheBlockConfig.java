// Stand-in for the gateway client's API-cache block entry of the config centre: the block's
// version and the CDN address of its details; blockName and cacheBlock are filled in at run time.
package mtopsdk.mtop.cache.domain;

public class ApiCacheBlockConfig {

    public String blockName;
    public long v;
    public String url;
    public ApiCacheBlockDo cacheBlock;
}
