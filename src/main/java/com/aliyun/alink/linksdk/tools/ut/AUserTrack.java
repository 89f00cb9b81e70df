package com.aliyun.alink.linksdk.tools.ut;

import java.util.HashMap;
import java.util.Map;

/**
 * Records usage events (page loads, start-up and sign-in times, provisioning results) and hands
 * them to the dispatch the app installs. Events recorded before a dispatch is set are dropped.
 */
public class AUserTrack {
    private static volatile IUserTrackDispatch dispatch;

    public static void setDispatch(IUserTrackDispatch userTrackDispatch) {
        dispatch = userTrackDispatch;
    }

    public static void record(String eventName, Map<String, String> properties) {
        IUserTrackDispatch current = dispatch;
        if (current != null && eventName != null) {
            current.record(eventName, properties);
        }
    }

    /** A timed event: its begin and end times and the time taken. */
    public static void record(String eventName, long beginTime, long endTime) {
        record(eventName, timing(beginTime, endTime));
    }

    /** A timed event that ended with a result (an error message, or "" when it succeeded). */
    public static void record(String eventName, long beginTime, long endTime, String result) {
        Map<String, String> properties = timing(beginTime, endTime);
        properties.put("result", result);
        record(eventName, properties);
    }

    /** A page's load time. */
    public static void record(String eventName, String page, long beginTime, long endTime) {
        Map<String, String> properties = timing(beginTime, endTime);
        properties.put("page", page);
        record(eventName, properties);
    }

    private static Map<String, String> timing(long beginTime, long endTime) {
        Map<String, String> properties = new HashMap<>();
        properties.put("beginTime", String.valueOf(beginTime));
        properties.put("endTime", String.valueOf(endTime));
        properties.put("duration", String.valueOf(endTime - beginTime));
        return properties;
    }
}
