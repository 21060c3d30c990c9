// Stand-in for the native library's key-value store: numbers kept in memory for the process.
package com.alibaba.util;

import java.util.HashMap;
import java.util.Map;

public class NativeStoreProxy {
    private static final Map<String, Long> values = new HashMap<String, Long>();

    public static synchronized void putInt64(String key, long value) {
        values.put(key, value);
    }

    /** The stored number, or defaultValue if none. */
    public static synchronized long getInt64(String key, long defaultValue) {
        Long value = values.get(key);
        return value == null ? defaultValue : value;
    }
}
