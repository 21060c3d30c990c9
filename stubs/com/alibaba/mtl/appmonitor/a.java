// Stand-in for the app-monitoring SDK under its obfuscated name: a_2 the success/failure alarms,
// b the counters. Commits are accepted and dropped.
package com.alibaba.mtl.appmonitor;

public class a {

    public static class a_2 {

        /** Success. */
        public static void a(String module, String monitorPoint) {
        }

        /** Success, with an argument. */
        public static void a(String module, String monitorPoint, String arg) {
        }

        /** Failure: error code and message. */
        public static void a(String module, String monitorPoint, String errorCode, String errorMsg) {
        }

        /** Failure, with an argument. */
        public static void a(String module, String monitorPoint, String arg, String errorCode, String errorMsg) {
        }
    }

    public static class b {

        public static void a(String module, String monitorPoint, String arg, double value) {
        }
    }
}
