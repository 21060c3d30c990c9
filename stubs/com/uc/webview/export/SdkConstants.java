// Stand-in for the web-core SDK's build constants. The web core is not in this build: no product
// or platform id, version 0.0.0.
package com.uc.webview.export;

public class SdkConstants {

    public static String product = "";
    public static String pfid = "";

    public static class VersionInfo {
        public static int major = 0;
        public static int minor = 0;
        public static int build = 0;
    }
}
