// Stand-in for the network library's response (obfuscated name).
package anetwork.channel;

import java.util.List;
import java.util.Map;

public interface i {

    int getStatusCode();

    String getDesc();

    byte[] getBytedata();

    Map<String, List<String>> getConnHeadFields();
}
