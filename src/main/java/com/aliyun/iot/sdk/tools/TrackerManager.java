/*
 * Hands out single shared tracker instances, each created when its holder class is first
 * initialized and read while holding a lock on that holder class.
 */
package com.aliyun.iot.sdk.tools;

public class TrackerManager {

    public static IBoneTracker getBoneTracker() {
        synchronized (BoneTrackerInstance.class) {
            return BoneTrackerInstance.tracker;
        }
    }

    public static IBoneLinkTracker getBoneLinkTracker() {
        synchronized (BoneTrackerLinkInstance.class) {
            return BoneTrackerLinkInstance.linkTracker;
        }
    }

    public static class BoneTrackerInstance {
        /**
         * Public and not final, so code outside this class can replace the instance returned by
         * getBoneTracker.
         */
        public static IBoneTracker tracker = new BoneTrackerImpl();
    }

    public static class BoneTrackerLinkInstance {
        /**
         * Created separately from the other tracker, only when this holder class is first used.
         */
        public static IBoneLinkTracker linkTracker = new BoneLinkTrackerImpl();
    }
}
