// Stand-in for the network library's response cache (obfuscated name): each configured block is a
// folder under the cache's root folder. Nothing is cached in it by the stand-in client.
package anetwork.network.cache;

import android.content.Context;

import java.io.File;

public class a_2 {

    private final File root;

    public a_2(Context context, String rootDir) {
        this.root = new File(rootDir, "apicache");
    }

    /** Sets up (or keeps) the block's folder. */
    public void a(CacheBlockConfig config) {
        new File(root, config.blockName).mkdirs();
    }
}
