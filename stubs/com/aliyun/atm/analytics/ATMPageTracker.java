// Stand-in for the analytics SDK's page tracker: a page's appearing and disappearing go to the log (tag ATM), with
// how long it was shown.
package com.aliyun.atm.analytics;

import android.os.SystemClock;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ATMPageTracker {

    private static final ATMPageTracker INSTANCE = new ATMPageTracker();

    private final Map<String, Long> shownSince = new ConcurrentHashMap<>();

    private ATMPageTracker() {
    }

    public static ATMPageTracker getInstance() {
        return INSTANCE;
    }

    public void pageAppear(String page) {
        if (page != null) {
            shownSince.put(page, SystemClock.elapsedRealtime());
            Log.i("ATM", "page appear " + page);
        }
    }

    public void pageDisAppear(String page) {
        if (page == null) {
            return;
        }
        Long since = shownSince.remove(page);
        Log.i("ATM", "page disappear " + page + (since == null ? "" : " after " + (SystemClock.elapsedRealtime() - since) + " ms"));
    }
}
