// Stand-in for the analytics SDK's hit builders: a hit is a map of its fields.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {

    public static class UTCustomHitBuilder {

        private final Map<String, String> hit = new HashMap<String, String>();

        public UTCustomHitBuilder(String eventId) {
            hit.put("event", eventId);
        }

        public UTCustomHitBuilder setDurationOnEvent(long duration) {
            hit.put("duration", String.valueOf(duration));
            return this;
        }

        public UTCustomHitBuilder setEventPage(String page) {
            hit.put("page", page);
            return this;
        }

        public UTCustomHitBuilder setProperty(String key, String value) {
            hit.put(key, value);
            return this;
        }

        public UTCustomHitBuilder setProperties(Map<String, String> properties) {
            if (properties != null) {
                hit.putAll(properties);
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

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
