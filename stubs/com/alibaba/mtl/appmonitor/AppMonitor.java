// Stand-in for the app-monitoring SDK's counters: commits are accepted and dropped.
package com.alibaba.mtl.appmonitor;

public class AppMonitor {

    public static class Counter {

        public static void commit(String module, String monitorPoint, String arg, double value) {
        }
    }
}
