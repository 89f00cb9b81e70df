/*
 * Forwards a fixed set of events to the BoneLinkTracker taken from Trackers. "DeviceListClick"
 * begins a trace through start, and every other supported event is added through record. support
 * filters on an exact, case-sensitive match against supportedEvents, while handle compares
 * "DeviceListClick" ignoring case. Nothing is sent when the tracker reports it is unsupported.
 */
package com.aliyun.iot.sdk.tools;

import com.aliyun.iot.sdk.tools.tracker.BoneLinkTracker;
import com.aliyun.iot.sdk.tools.tracker.Trackers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BoneLinkMonitorHandler implements MonitorHandler {
    public List<String> supportedEvents;
    public BoneLinkTracker tracker = Trackers.getBoneLinkTracker();

    public BoneLinkMonitorHandler() {
        // Arrays.asList returns a fixed-size list, so events cannot be added to it later with add.
        supportedEvents = Arrays.asList(
                "DeviceListClick",
                "BoneRouterQuery",
                "BoneRouterCache",
                "BoneBundleDetailQuery",
                "BoneBundleDownloadStart",
                "BoneBundleCache",
                "BoneAppRunStart",
                "BoneAppRenderEnd"
        );
    }

    @Override
    public void handle(byte level, String event, Map<String, String> args) {
        try {
            // args is passed to the tracker unchanged, including when it is null.
            if (!tracker.isSupport()) {
                return;
            }

            //开始跟踪设备点击信息
            if ("DeviceListClick".equalsIgnoreCase(event)) {
                tracker.start(event, args);
            } else {
                tracker.record(event, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean support(byte level, String event) {
        return supportedEvents.contains(event);
    }
}
