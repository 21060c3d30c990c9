/*
 * Lazily creates a single manager whose construction reflectively obtains a shared consumer
 * object, then offers receiver creation and data parsing on it. consumerInstance is static and
 * stays null until getInstance has run and the reflective initInstance call has succeeded. Until
 * then isAvailable is false, createReceiver returns null and setDataAndParse does nothing.
 */
package com.uc.webview.export.internal.cd;

import com.uc.webview.export.internal.utility.ReflectionUtil;

public final class CDManager {
    private CDManager() {
        initConsumerInstance();
    }

    private static CDManager instance;

    public static CDManager getInstance() {
        if (instance == null) instance = new CDManager();
        return instance;
    }

    /**
     * Unlike getInstance, this never creates the manager; it throws IllegalStateException if
     * getInstance has not run yet.
     */
    public static CDManager requireInstance() {
        if (instance != null) {
            return instance;
        } else {
            throw new IllegalStateException("Not initialize the instance yet, call initInstance first.");
        }
    }

    private static Object consumerInstance;

    public static boolean isAvailable() {
        return consumerInstance != null;
    }

    private synchronized void initConsumerInstance() {
        if (consumerInstance == null) {
            try {
                Class cls = Class.forName("com.uc.webview.export.a.b");
                Class[] argsCls = {};
                Object[] args = {};
                // A failure here leaves consumerInstance null, and since getInstance still stores
                // the new manager, later getInstance calls do not run this again.
                consumerInstance = ReflectionUtil.invokeStatic(cls, "initInstance", argsCls, args);

            } catch (Exception ignore) {
            }
        }
    }

    public static CDConsumer createReceiver() {
        CDConsumer res = null;
        if (consumerInstance != null) {
            try {
                Class[] argsCls = {};
                Object[] args = {};
                Object o = ReflectionUtil.invoke(consumerInstance, "createCDReceiver", argsCls, args);
                // The reflective result is wrapped even when null, giving a consumer that answers
                // with defaults.
                res = CDConsumer.wrap(o);
            } catch (Exception ignore) {
            }
        }
        return res;
    }

    public static void setDataAndParse(String data, CDConsumer cdConsumer) {
        if (consumerInstance != null) {
            try {
                Class argClass = Class.forName("com.uc.webview.export.a.a");
                Class[] argsCls = {String.class, argClass};
                // A null cdConsumer throws at getTarget inside the try, so the parse is skipped
                // silently.
                Object[] args = {data, cdConsumer.getTarget()};
                ReflectionUtil.invoke(consumerInstance, "setDataAndParse", argsCls, args);
            } catch (Exception ignore) {
            }
        }
    }
}
