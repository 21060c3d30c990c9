// Stand-in for the IM SDK's registry of memory caches, which an activity releases when it stops.
package com.alibaba.mobileim.utility;

import java.util.LinkedHashMap;
import java.util.Map;

public class CacheRegistry {
    private static final CacheRegistry INSTANCE = new CacheRegistry();

    private final Map<String, CacheListener> caches = new LinkedHashMap<String, CacheListener>();

    public interface CacheListener {
        int size();

        void clear();
    }

    public static CacheRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String name, CacheListener cache) {
        caches.put(name, cache);
    }

    /** Clears every registered cache. */
    public synchronized void release() {
        for (CacheListener cache : caches.values()) {
            cache.clear();
        }
    }
}
