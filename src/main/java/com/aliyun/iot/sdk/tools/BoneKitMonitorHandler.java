/*
 * Turns monitor events into stage labels and feeds each one, with the event's "message" argument,
 * into a Recorder that groups them per plugin visit. A "router_start" stage first opens a new
 * record keyed by the "code" argument, and a "render_end" stage closes the current record after
 * its message is logged. That gives the recorder the order start, stage messages, end. support
 * accepts every event, and handle drops events that have no stage or no message.
 */
package com.aliyun.iot.sdk.tools;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.sdk.tools.log.Recorder;

import java.util.Map;

/**
 * BoneKit监控实现
 */
public class BoneKitMonitorHandler implements MonitorHandler {
    /**
     * Each handler builds its own MemoryRecorder, but MemoryRecorder keeps its records in a static
     * list, so this recorder shares data with every other MemoryRecorder, including the one from
     * Recorders.getDefault.
     */
    public Recorder recorder;

    public BoneKitMonitorHandler() {
        this.recorder = new MemoryRecorder();
    }

    // 将事件名映射为阶段标签
    private String toStage(String event) {
        if (TextUtils.isEmpty(event)) {
            return null;
        }

        // The suffix drives Record.record: a label ending in "start" starts a node and one ending
        // in "end" ends it. Record.readNode strips everything from the first underscore, so
        // "router_start", "router" and "router_end" all land in the node "router".
        switch (event) {
            case "DeviceListClick":
                return "router_start";

            case "BoneRouterOpen":
            case "BoneRouterCache":
            case "BoneRouterQuery":
            case "BoneRouterQueryError":
            case "BoneRouterQuerySuccess":
            case "BoneRouter":
                return "router";

            case "BoneRouterEnd":
                return "router_end";

            case "BoneBundleQuery":
                return "bundle_start";

            case "BundleDetailQueryError":
            case "BoneBundleCache":
            case "BoneBundleConfigCacheQuery":
            case "BoneBundleResourceCacheQuery":
            case "BoneBundleDetailQueryError":
            case "BoneBundleDetailQuerySuccess":
            case "BoneBundleDetailQuery":
            case "BoneBundleDownloadStart":
            case "BundleDownloadFailure":
            case "BundleDownloadSuccess":
            case "BundleUnzipSuccess":
            case "BundleUnzipError":
            case "BoneBundleValidator":
            case "BundleSuccess":
                return "bundle";

            case "BoneBundleQueryEnd":
                return "bundle_end";

            case "BoneBaseQueryStart":
                return "instance_start";

            case "BoneBaseQueryError":
            case "BoneBaseDetailQueryError":
            case "BoneBaseDetailQuerySuccess":
            case "BoneBaseDetailCreate":
                return "instance";

            case "BoneBaseQueryEnd":
                return "instance_end";

            case "BoneBusinessStart":
                return "business_start";

            case "BoneBundleBizError":
                return "business";

            case "BoneBundleBizEnd":
                return "business_end";

            case "BoneAppRunStart":
                return "render_start";

            case "BoneAppRunError":
                return "render";

            case "BoneAppRenderEnd":
            case "BoneAppRenderCompleted":
                return "render_end";

            // An unknown event gives null, and handle then returns without recording anything.
            default:
                return null;
        }
    }

    @Override
    public void handle(byte level, String event, Map<String, String> args) {
        if (args == null) {
            return;
        }

        // Exceptions are caught and printed here because Monitor.dispatch has no catch of its own,
        // and a throw would skip the handlers registered after this one.
        try {
            String stage = toStage(event);
            if (TextUtils.isEmpty(stage)) {
                return;
            }

            String message = args.get("message");
            if (TextUtils.isEmpty(message)) {
                return;
            }

            // The record is opened before the message is stored so that the opening message
            // belongs to the new record. The record is closed only after the render_end message
            // has been added.
            if ("router_start".equalsIgnoreCase(stage)) {
                recorder.startRecord(args.get("code"));
            }

            recorder.record(level, stage, message);

            if ("render_end".equalsIgnoreCase(stage)) {
                recorder.endRecord();
            }

            ALog.d("BoneKit", message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean support(byte level, String event) {
        // Every event is accepted here; the filtering happens in handle through toStage.
        return true;
    }
}
