/* Stands in for the mobile analytics SDK: custom events are kept on the phone (the last ones, in memory). */
package com.alibaba.sdk.android.man;

import java.util.HashMap;
import java.util.Map;

public class MANHitBuilders {

    /** Builds a custom event: its name and properties. */
    public static class MANCustomHitBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public MANCustomHitBuilder(String eventLabel) {
            hit.put("eventLabel", eventLabel);
        }

        public MANCustomHitBuilder setProperties(Map<String, String> properties) {
            if (properties != null) hit.putAll(properties);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}
