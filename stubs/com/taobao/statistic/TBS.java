// Stand-in for the legacy user-tracking API: click events are accepted and dropped.
package com.taobao.statistic;

public class TBS {

    public static class Adv {

        public static void ctrlClickedOnPage(String page, CT type, String name) {
        }
    }

    public static class Page {

        public static void ctrlClicked(CT type, String name) {
        }
    }

    public static class Ext {

        public static void commitEvent(String page, int eventId, Object arg1, Object arg2, Object arg3, String... args) {
        }

        public static void commitEvent(String page, int eventId, Object arg1, Object arg2) {
        }
    }
}
