// Stand-in for the user-tracking SDK's custom hit builder: page, event id, three arguments and properties as one map.
package com.ut.mini.internal;

import java.util.HashMap;
import java.util.Map;

public class UTOriginalCustomHitBuilder {

    private final Map<String, String> hit = new HashMap<>();

    public UTOriginalCustomHitBuilder(String page, int eventId, String arg1, String arg2, String arg3,
                                      Map<String, String> args) {
        put("PAGE", page);
        put("EVENTID", String.valueOf(eventId));
        put("ARG1", arg1);
        put("ARG2", arg2);
        put("ARG3", arg3);
        if (args != null) {
            hit.putAll(args);
        }
    }

    private void put(String key, String value) {
        if (value != null) {
            hit.put(key, value);
        }
    }

    public UTOriginalCustomHitBuilder setProperty(String key, String value) {
        if (key != null) {
            put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(hit);
    }
}
