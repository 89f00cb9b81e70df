/*
 * Times one tracked event and reports it through AUserTrack: trackStart marks the start, callers
 * fill properties, and trackEnd records them with the elapsed milliseconds and the result.
 */
package com.aliyun.alink.linksdk.alcs.data.ica;

import com.aliyun.alink.linksdk.tools.ut.AUserTrack;

import java.util.HashMap;
import java.util.Map;

/** A tracked local connection: its time from trackStart to trackEnd and its result (0 success). */
public class ICAUTPointEx {
    public final String eventName;
    public final Map<String, String> properties = new HashMap<>();
    private long startTime;

    public ICAUTPointEx(String eventName) {
        this.eventName = eventName;
    }

    public void trackStart() {
        startTime = System.currentTimeMillis();
    }

    public void trackEnd(int result) {
        // Works on a copy, so the added duration and result keys never land in the shared
        // properties map.
        Map<String, String> record = new HashMap<>(properties);
        record.put("duration", String.valueOf(System.currentTimeMillis() - startTime));
        record.put("result", String.valueOf(result));
        AUserTrack.record(eventName, record);
    }
}
