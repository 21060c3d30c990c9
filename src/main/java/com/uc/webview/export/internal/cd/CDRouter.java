/*
 * Collects configuration-data strings from several sources, parses each into its own CDConsumer
 * through CDManager, and keeps one merged consumer built across all sources in priority order. A
 * lookup string enters through setParam into addCdOrigin, which parses it, stores it by origin and
 * calls addConsumer. addConsumer re-merges every source, calls the registered callbacks with null
 * and writes the merged values to SdkPrefs. Queries walk the sources in list order, so the first
 * source that holds a key decides the answer. A static lock guards the per-origin map and the
 * merge, and getInstance must run before the origin list has any entries.
 */
package com.uc.webview.export.internal.cd;

import android.os.Bundle;
import android.webkit.ValueCallback;

import com.uc.webview.export.internal.contract.StatFacade;
import com.uc.webview.export.internal.utility.Log2;
import com.uc.webview.export.internal.utility.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CDRouter {

    private static CDRouter instance;
    private static final String TAG = CDRouter.class.getSimpleName();

    private static final Object lock = new Object();

    /**
     * Filled once by getInstance in ascending priority; before that it is empty, so lookupValue
     * and containsKey return false.
     */
    private static ArrayList<CDOrigin> origins = new ArrayList<CDOrigin>(4);
    private static boolean initDone = false;
    /**
     * Static, so the setParam stat is reported at most once per process.
     */
    private static boolean setParamIssued = false;

    /**
     * Stays null until the first addConsumer creates a receiver, and is then replaced with a fresh
     * merged consumer on every add.
     */
    private CDConsumer consumer; // mergeConsumers 方法用来维护合并之后的 Consumer

    private Map<String, ValueCallback<Bundle>> callbacks = new HashMap<String, ValueCallback<Bundle>>();
    private boolean ready = false;

    private Map<CDOrigin, CDConsumer> consumersByOrigin = new HashMap<CDOrigin, CDConsumer>();

    private CDRouter() {
    }

    /**
     * Checks that priorities never decrease (1, 2, 3, 4 passes) and also creates the CDManager
     * instance; any Throwable is swallowed.
     */
    public static synchronized CDRouter getInstance() {
        try {
            if (instance == null) {
                instance = new CDRouter();
                origins.add(CDOrigin.UCCore_SetParam);
                origins.add(CDOrigin.UCBrowser_CD);
                origins.add(CDOrigin.US_CD);
                origins.add(CDOrigin.UC_MIDDLEWARE_CD);
                int maxPriority = 0;
                for (CDOrigin o : origins) {
                    if (o.priority < maxPriority)
                        throw new RuntimeException("Priority of CDOrigns not incremental in list of cd orign.");
                    maxPriority = o.priority;
                }
                CDManager.getInstance();
            }
        } catch (Throwable t) {
        }
        return instance;
    }

    /**
     * Skips the synchronized path once an instance exists.
     */
    public static CDRouter requireInstance() {
        if (instance == null) getInstance();
        return instance;
    }

    public static boolean isCDManagerReady() {
        return CDManager.isAvailable();
    }

    public static void reset() {
    }

    public static void setEnablePrintLog(boolean enable) {
        try {
            Class cls = Class.forName("com.uc.webview.export.a.b");
            Class[] argsCls = {boolean.class};
            Object[] args = {enable};
            ReflectionUtil.invokeStatic(cls, "setEnablePrintLog", argsCls, args);
        } catch (Exception ignore) {
        }
    }

    /**
     * A null or empty param stores no consumer, so a first call with one reports failure.
     */
    public void setParam(String param) {
        // only the first call reports the issue stat
        requireInstance().addCdOrigin(CDOrigin.UCCore_SetParam, param);
        if (!setParamIssued) {
            setParamIssued = true;
            com.uc.webview.export.internal.cd.CDConsumer consumer = getConsumer(CDOrigin.UCCore_SetParam);
            if (consumer != null && !"no data!".equals(consumer.toString())) {
                StatFacade.Stat.stat("setparam_cd_issued_success");
            } else {
                StatFacade.Stat.stat("setparam_cd_issued_failure");
            }
        }
    }

    public void putCallback(String key, ValueCallback<Bundle> callback) {
        callbacks.put(key, callback);
    }

    public ValueCallback<Bundle> getCallback(String key) {
        if (callbacks.containsKey(key))
            return callbacks.get(key);
        return null;
    }

    public void markReady() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * 添加 CDConsumer，并 merge 所有的 consumer
     */
    private void addConsumer(CDOrigin origin, CDConsumer cdConsumer) {
        // Consumers are keyed by origin, so a second add for the same origin replaces the earlier
        // one.
        Log2.info(TAG, "addCDConsumer (" + origin + ", " + cdConsumer + ")");
        // 初始化 this.consumer
        if (this.consumer == null) {
            this.consumer = CDManager.requireInstance().createReceiver();
            if (this.consumer == null) {
                return;
            }
        }

        consumersByOrigin.put(origin, cdConsumer);
        // mergeConsumers returns the previous merged consumer. Keys that were in it but are
        // missing from the new one get a null callback, so listeners also learn about removals.
        CDConsumer preSyncConsumer = mergeConsumers();

        for (int i = 0; i < preSyncConsumer.size(); i++) {
            if (!this.consumer.contains(preSyncConsumer.getKey(i))) {
                if (getCallback(preSyncConsumer.getKey(i)) != null) {
                    getCallback(preSyncConsumer.getKey(i)).onReceiveValue(null);
                }
            }
        }

        for (int i = 0; i < this.consumer.size(); i++) {
            if (getCallback(this.consumer.getKey(i)) != null) {
                getCallback(this.consumer.getKey(i)).onReceiveValue(null);
            }
            // Only writes keys; keys that are no longer present are cleared by syncToCore, not
            // here.
            SdkPrefs.putListValue(this.consumer.getKey(i), this.consumer.getValue(this.consumer.getKey(i)));
        }
    }

    public void addOrigin(CDOrigin origin) {
        synchronized (lock) {
            // Passes a null consumer, so the origin is registered without data; getConsumer
            // returns null for it and merges skip it.
            addConsumer(origin, null);
        }
    }

    /**
     * 移除不在合并后 consumer 中的已注册 key，consumer 为空时全部清除
     */
    public void syncToCore() {
        // For example, if the registered keys are a and b and the merged consumer holds only a,
        // then only b is removed. A missing or empty merged consumer clears all prefs.
        if (consumer != null && consumer.size() != 0) {
            for (Map.Entry<String, CDKeys.Item> entry : CDKeys.registered.entrySet()) {
                if (!consumer.contains(entry.getKey())) {
                    SdkPrefs.remove(entry.getKey());
                }
            }
        } else {
            SdkPrefs.clear();
        }
    }

    public CDConsumer getConsumer(CDOrigin origin) {
        if (consumersByOrigin.containsKey(origin))
            return consumersByOrigin.get(origin);
        return null;
    }
    /**
     * CD 来源及其优先级，列表中的优先级须递增
     */
    public enum CDOrigin {
        UCCore_SetParam("UCCoreSetParam", 1), UCBrowser_CD("UCBrowserCD", 2),
        US_CD("USCD", 3), UC_MIDDLEWARE_CD("UC_MIDDLEWARE_CD", 4);

        public String lookupName;
        public int priority;

        CDOrigin(String lookupName, int priority) {
            this.lookupName = lookupName;
            this.priority = priority;
        }
    }

    /**
     * 添加 lookup 查询的cd策略，并将其 merge 到目前包含的所有 cd 策略中
     */
    private synchronized void addCdOrigin(CDOrigin origin, String lookup) {
        Log2.info(TAG, "addCdOrign (" + origin + ", " + lookup + ")");

        try {
            // Returns before taking the lock, so nothing is stored or merged.
            if (lookup == null || lookup.length() == 0) {
                return;
            }

            synchronized (lock) {
                CDConsumer consumer = CDManager.requireInstance().createReceiver();
                if (consumer != null) {
                    // Parsing must finish before addConsumer so that the merge sees the filled
                    // consumer.
                    CDManager.requireInstance().setDataAndParse(lookup, consumer);
                    addConsumer(origin, consumer);
                }
            }

        } catch (Throwable ex) {
        }
    }

    /**
     * 按来源顺序查找首个包含 key 的 consumer，并比较其 value
     */
    public boolean lookupValue(String key, String value) {
        synchronized (lock) {

            // If a key exists at priority 1 and priority 3, the value held at priority 1 decides
            // the result, even when it does not match.
            for (CDOrigin origin : origins) {
                CDConsumer consumer = getConsumer(origin);
                if (consumer != null && consumer.contains(key)) {
                    return consumer.containsKeyValue(key, value);
                }
            }

            return false;
        }
    }

    /**
     * 判断各来源的 consumer 中是否包含 key
     */
    public boolean containsKey(String key) {
        synchronized (lock) {
            for (CDOrigin origin : origins) {
                CDConsumer consumer = getConsumer(origin);
                if (consumer != null && consumer.contains(key))
                    return true;
            }
            return false;
        }
    }

    /**
     * 从合并后的 consumer 中取 key 对应的值列表
     */
    public ArrayList<String> getList(String key) {
        // Returns null until the first merge has created a consumer.
        if (consumer == null) {
            return null;
        }
        synchronized (lock) {
            return consumer.getValue(key);
        }
    }

    private CDConsumer mergeConsumers() {
        // Keeps the old merged consumer so addConsumer can compare old keys with new ones.
        CDConsumer res = consumer;
        CDConsumer merged = CDManager.requireInstance().createReceiver();
        synchronized (lock) {
            // Merges sources in ascending priority order; how conflicting keys are resolved is up
            // to CDConsumer.merge.
            for (CDOrigin funcOrigin : origins) {
                CDConsumer consumer = getConsumer(funcOrigin);
                if (consumer != null) {
                    merged.merge(consumer);
                }
            }
        }
        // The whole merged consumer is replaced, so keys from a replaced origin consumer
        // disappear.
        this.consumer = merged;
        Log2.info(TAG, "mergeCDConsumer merge result: " + consumer);

        return res;
    }
}
