// Stand-in for the gateway client's API-cache block: its storage settings.
package mtopsdk.mtop.cache.domain;

public class ApiCacheBlockDo {

    public String blockName;
    public long blockSize;
    public boolean isCompress;
    public boolean isEncrypt;
    public boolean isRemovable;
}
