// Stand-in for the analytics SDK's set-up: keeps the app key, host and account the app gives it. There is no
// collector: events go to the log (see ATMTracker) and nothing is uploaded.
package com.aliyun.atm.analytics;

import android.app.Application;

public final class ATMAnalytics {

    static volatile boolean debug;
    static volatile String appKey;
    static volatile String host;
    static volatile String userNick;
    static volatile String userId;

    private ATMAnalytics() {
    }

    public static void init(Application application, String key, String secret, String channel, String mode) {
        appKey = key;
    }

    public static void clearLogsAndChangeHost(Application application, String newHost) {
        host = newHost;
    }

    public static void setHost4Https(Application application, String newHost) {
        host = newHost;
    }

    public static void saveAndUploadLogs() {
    }

    public static void turnOnDebug(boolean on) {
        debug = on;
    }

    public static void updateUserAccount(String nick, String id) {
        userNick = nick;
        userId = id;
    }
}
