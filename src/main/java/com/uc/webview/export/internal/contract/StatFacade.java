/*
 * Static entry points that forward statistics calls to the WaStatImpl singleton. When it has not
 * been created, the stat, event, pair and page-view paths log a debug line under the SDKWaStat tag
 * instead. statSafe, statEvent and statPair also swallow any Throwable from the recorder, so a
 * failure there does not reach the caller. statPv, disable, setEnabled and flush let exceptions
 * through, and the last three do nothing silently when the recorder is absent.
 */
package com.uc.webview.export.internal.contract;

import android.util.Pair;

import com.uc.webview.export.internal.detector.crypto.WaStatImpl;
import com.uc.webview.export.internal.utility.Log2;

import java.util.HashMap;

public interface StatFacade {

    class Stat {

        public static void statPv(String url) {
            if (WaStatImpl.getInstance() != null) {
                WaStatImpl.getInstance().statPv(url);
            } else {
                Log2.debug("SDKWaStat", "statPV>>WaStatImp not inited");
            }
        }

        /**
         * A null value matches neither instanceof test and is ignored; any non-null String goes to
         * statSafe.
         */
        public static void stat(String value) {
            if (value instanceof String) {
                statSafe(value);
            } else if ((Object) value instanceof Pair) {
                statPair((Pair) (Object) value);
            }
        }

        private static void statSafe(String subTag) {
            try {
                //need invoke `WaStatImpl.stat()`
                if (WaStatImpl.getInstance() != null) {
                    WaStatImpl.getInstance().stat(subTag);
                } else {
                    Log2.debug("SDKWaStat", "stat>>WaStatImp not inited");
                }
            } catch (Throwable e) {
            }
        }

        public static void statEvent(String url, String cookies) {
            try {
                if (WaStatImpl.getInstance() != null) {
                    WaStatImpl.getInstance().statEvent(url, cookies);
                } else {
                    Log2.debug("SDKWaStat", "stat>>WaStatImp not inited");
                }
            } catch (Throwable e) {
            }
        }

        public static void statPair(Pair<String, HashMap<String,String>> statPair) {
            try {
                if (WaStatImpl.getInstance() != null) {
                    WaStatImpl.getInstance().statPair(statPair);
                } else {
                    Log2.debug("SDKWaStat", "stat>>WaStatImp not inited");
                }
            } catch (Throwable e) {
            }
        }

        /**
         * Same effect as setEnabled(false).
         */
        public static void disable() {
            if(WaStatImpl.getInstance()!=null) {
                WaStatImpl.getInstance().setEnabled(false);
            }
        }

        public static void setEnabled(boolean enable) {
            if(WaStatImpl.getInstance()!=null) {
                WaStatImpl.getInstance().setEnabled(enable);
            }
        }

        public static void flush() {
            if(WaStatImpl.getInstance() != null) {
                WaStatImpl.getInstance().flush();
            }
        }
    }
}
