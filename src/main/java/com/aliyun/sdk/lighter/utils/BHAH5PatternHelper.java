/*
 * Caches compiled regular expressions by their source text in a shared concurrent map; compile
 * reuses the Pattern stored for an equal string.
 */
package com.aliyun.sdk.lighter.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Compiled patterns, each compiled once.
 */
public class BHAH5PatternHelper {
    public static final Map<String, Pattern> patterns = new ConcurrentHashMap<String, Pattern>();

    public static Pattern compile(String regex) {
        // A null regex throws NullPointerException here, since ConcurrentHashMap refuses null
        // keys.
        Pattern pattern = patterns.get(regex);
        if (pattern == null) {
            pattern = Pattern.compile(regex);
            patterns.put(regex, pattern);
        }
        return pattern;
    }
}
