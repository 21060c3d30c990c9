// Stand-in for the network library's cache-block settings: of them the stand-in cache uses only
// the block's name.
package anetwork.network.cache;

public class CacheBlockConfig {

    public final String blockName;

    public CacheBlockConfig(String blockName, long blockSize, boolean isCompress, boolean isEncrypt,
                            boolean isRemovable) {
        this.blockName = blockName;
    }
}
