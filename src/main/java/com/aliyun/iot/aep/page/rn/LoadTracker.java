/*
 * Turns a StateTracker into one monitor event per finished page load. Success goes out at debug
 * level; download errors and exceptions go out at error level. The tracker is reset after every
 * report so the next load starts from empty.
 */
package com.aliyun.iot.aep.page.rn;

import com.aliyun.alink.alirn.performancetrack.StateTracker;
import com.aliyun.iot.sdk.tools.Monitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports how a plugin page's load ended ("BonePageLoad": result, the run's user data, errors and
 * each stage's time since its beginning), then starts the tracker afresh.
 */
public class LoadTracker {
    public static final String EVENT = "BonePageLoad";

    public static void trackSuccess(StateTracker tracker) {
        report(tracker, "success", false);
    }

    public static void trackDownloadError(StateTracker tracker) {
        report(tracker, "downloadError", true);
    }

    public static void trackException(StateTracker tracker) {
        report(tracker, "exception", true);
    }

    public static void report(StateTracker tracker, String result, boolean error) {
        if (tracker == null) {
            return;
        }
        Map<String, String> args = describe(tracker);
        args.put("result", result);
        if (error) {
            Monitor.e(EVENT, args);
        } else {
            Monitor.d(EVENT, args);
        }
        // Without the reset, stage times and errors of this load would leak into the next report.
        tracker.reset();
    }

    /**
     * Merges in order user data, then error entries, then stage times, so a later source
     * overwrites an equal key; report then sets "result" last. Times are made relative to
     * KEY_BEGIN: begin 1000 and a stage at 1350 give "350", and begin itself gives "0". Without a
     * begin mark, raw values are sent.
     */
    public static Map<String, String> describe(StateTracker tracker) {
        Map<String, String> args = new HashMap<String, String>(tracker.getUserData());
        args.putAll(tracker.getErrorTrack());
        Long begin = tracker.getTrack(StateTracker.KEY_BEGIN);
        for (Map.Entry<String, Long> track : tracker.getTracks().entrySet()) {
            long value = track.getValue();
            args.put(track.getKey(), String.valueOf(begin != null ? value - begin : value));
        }
        return args;
    }
}
