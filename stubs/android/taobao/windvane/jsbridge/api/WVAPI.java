// Stand-in for the web container SDK's standard bridge APIs: the stand-in has none, so setup
// registers nothing; only the app's own plugins are served.
package android.taobao.windvane.jsbridge.api;

public class WVAPI {

    public static void setup() {
    }
}
