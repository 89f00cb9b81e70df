/*
 * Emits one "BoneInstancePreload" monitor event per finished preload, with the same argument
 * layout as page loads, and resets the tracker afterwards.
 */
package com.aliyun.iot.aep.page.rn;

import com.aliyun.alink.alirn.performancetrack.StateTracker;
import com.aliyun.iot.sdk.tools.Monitor;

import java.util.Map;

/**
 * Reports how the preload of a React instance ended ("BoneInstancePreload"), as LoadTracker does
 * for a page.
 */
public class PreloadTracker {
    public static final String EVENT = "BoneInstancePreload";

    /**
     * Success reads the shared preload tracker. The failure paths report whichever tracker their
     * caller passes in.
     */
    public static void onPreloadSuccess() {
        report(StateTracker.getPreloadStateTracker(), "success", false);
    }

    public static void onPreloadFailed(StateTracker tracker) {
        report(tracker, "failed", true);
    }

    public static void onPreloadInternalError(StateTracker tracker) {
        report(tracker, "internalError", true);
    }

    public static void report(StateTracker tracker, String result, boolean error) {
        if (tracker == null) {
            return;
        }
        // Reuses the page-load description, so user data, errors and begin-relative stage times
        // appear under the same keys.
        Map<String, String> args = LoadTracker.describe(tracker);
        args.put("result", result);
        if (error) {
            Monitor.e(EVENT, args);
        } else {
            Monitor.d(EVENT, args);
        }
        tracker.reset();
    }
}
