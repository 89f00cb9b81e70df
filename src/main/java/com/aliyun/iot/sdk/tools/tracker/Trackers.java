/*
 * Lazily creates one shared tracker, rechecking for null under a class lock so concurrent first
 * calls create only one.
 */
package com.aliyun.iot.sdk.tools.tracker;

public class Trackers {
    public static BoneLinkTracker instance;

    public static BoneLinkTracker getBoneLinkTracker() {
        if (instance == null) {
            synchronized (Trackers.class) {
                if (instance == null) {
                    instance = new BoneLinkTracker();
                }
            }
        }
        return instance;
    }
}
