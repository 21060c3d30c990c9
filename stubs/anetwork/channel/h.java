// Stand-in for the network library's request (obfuscated name): its address and the calling
// business's id.
package anetwork.channel;

import java.net.URL;

public interface h {

    URL getURL();

    void setBizId(int bizId);
}
