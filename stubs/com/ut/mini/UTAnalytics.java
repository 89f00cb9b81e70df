// Stand-in for the user-tracking SDK's UTAnalytics: one default tracker (see UTTracker).
package com.ut.mini;

public final class UTAnalytics {

    private static final UTAnalytics INSTANCE = new UTAnalytics();

    private final UTTracker defaultTracker = new UTTracker();

    private UTAnalytics() {
    }

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }
}
