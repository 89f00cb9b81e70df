/*
 * Forwards four named React Native page monitor events to a user track reporter. The monitor asks
 * support first, and handle then records the event with its arguments when the reporter is
 * available.
 */
package com.aliyun.alink.page.rn;

import com.aliyun.iot.sdk.tools.MonitorHandler;
import com.aliyun.iot.sdk.tools.UserTrackReporter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Tracks the React Native page's own monitor events (router, render, error view) through the
 * user track reporter.
 */
public class BoneTrackerHandler implements MonitorHandler {
    private final UserTrackReporter tracker = new UserTrackReporter();
    private final List<String> supportedEvents = Arrays.asList(
            "BoneRouterOpen",
            "BoneRouterEnd",
            "BoneAppRenderSuccess",
            "BoneShowErrorView"
    );

    @Override
    public void handle(byte level, String event, Map<String, String> args) {
        // Exceptions from the reporter are printed, not rethrown, so the caller goes on.
        try {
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
        // Matches on the event name alone; the level is not consulted.
        return supportedEvents.contains(event);
    }
}
