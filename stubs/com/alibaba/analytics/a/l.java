// Stand-in for the analytics core's property helper (obfuscated name): Properties as a map of
// strings.
package com.alibaba.analytics.a;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class l {

    public static Map<String, String> a(Properties properties) {
        Map<String, String> map = new HashMap<String, String>();
        if (properties != null) {
            for (String name : properties.stringPropertyNames()) {
                map.put(name, properties.getProperty(name));
            }
        }
        return map;
    }
}
