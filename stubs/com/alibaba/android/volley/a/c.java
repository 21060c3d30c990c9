// Stand-in for the image library's shared response cache, kept under the name its callers use:
// b() is the cache, a(key, entry) stores an entry in memory.
package com.alibaba.android.volley.a;

import com.alibaba.android.volley.a_2;

import java.util.HashMap;
import java.util.Map;

public class c {
    private static final c INSTANCE = new c();

    private final Map<String, a_2.a> entries = new HashMap<String, a_2.a>();

    public static c b() {
        return INSTANCE;
    }

    public synchronized void a(String key, a_2.a entry) {
        entries.put(key, entry);
    }
}
