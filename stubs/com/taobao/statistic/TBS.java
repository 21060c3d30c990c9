// Stand-in for the legacy user-tracking API: clicks and events are accepted and dropped.
package com.taobao.statistic;

public class TBS {

    public static class Adv {

        public static void ctrlClickedOnPage(String page, CT type, String name) {
        }
    }

    public static class Page {

        public static void buttonClicked(String name) {
        }

        public static void ctrlClicked(CT type, String name) {
        }

        public static void enter(String page) {
        }

        public static void leave(String page) {
        }
    }

    public static class Ext {

        public static void commitEvent(String page, int eventId, Object arg1, Object arg2, Object arg3, String... args) {
        }

        public static void commitEvent(String page, int eventId, Object arg1, Object arg2) {
        }

        public static void commitEvent(int eventId, Object arg1, Object arg2, Object arg3) {
        }

        public static void commitEvent(String page, int eventId, Object arg1) {
        }

        public static void commitEvent(String eventName, java.util.Properties properties) {
        }

        public static void commitEventBegin(String eventName, java.util.Properties properties) {
        }

        public static void commitEventEnd(String eventName, java.util.Properties properties) {
        }
    }
}
