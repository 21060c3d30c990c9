// Stand-in for the web container SDK's registry of native callbacks: the stand-in keeps none.
package android.taobao.windvane.util;

public class WVNativeCallbackUtil {

    public static void clearAllNativeCallback() {
    }
}
