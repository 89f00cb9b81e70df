/*
 * Sends five error and download events to UserTrackReporter as discrete tracking points. support
 * filters on the exact event name, and handle skips the call when the reporter is unavailable.
 */
package com.aliyun.iot.sdk.tools;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 性能埋点
 */
public class BoneTrackMonitorHandler implements MonitorHandler {
    public UserTrackReporter tracker;
    public List<String> supportedEvents;

    public BoneTrackMonitorHandler() {
        tracker = new UserTrackReporter();
        supportedEvents = Arrays.asList(
                "BoneRouterQueryError",
                "BundleDetailQueryError",
                "BundleDownloadSuccess",
                "BundleDownloadFailure",
                "BoneAppRunError"
        );
    }

    @Override
    public void handle(byte level, String event, Map<String, String> args) {
        try {
            // isSupport probes only on its first call and then returns the cached answer, so
            // checking it on every event is cheap.
            if (!tracker.isSupport()) {
                return;
            }

            tracker.record(event, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean support(byte level, String event) {
        return supportedEvents.contains(event);
    }
}
