// Stand-in for the analytics SDK's hit builders: a hit is a map of its fields.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {

    public static class UTControlHitBuilder {

        private final Map<String, String> hit = new HashMap<String, String>();

        public UTControlHitBuilder(String pageName, String controlName) {
            hit.put("page", pageName);
            hit.put("control", controlName);
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}
