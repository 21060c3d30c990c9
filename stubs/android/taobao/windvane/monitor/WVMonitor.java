// Stand-in for the web container SDK's performance monitor: nothing is measured.
package android.taobao.windvane.monitor;

public class WVMonitor {

    public static void init() {
    }
}
