// Stand-in for the web container SDK's debug tools: there are none to set up.
package android.taobao.windvane.debug;

public class WVDebug {

    public static void init() {
    }
}
