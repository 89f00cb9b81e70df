// Stand-in for the analytics SDK's tracker: a sent event goes to the log (tag ATM); nothing is uploaded.
package com.aliyun.atm.analytics;

import android.util.Log;

public final class ATMTracker {

    private static final ATMTracker INSTANCE = new ATMTracker();

    private ATMTracker() {
    }

    public static ATMTracker getInstance() {
        return INSTANCE;
    }

    public void sendEvent(ATMEvent event) {
        if (event != null) {
            Log.i("ATM", event.toString());
        }
    }
}
