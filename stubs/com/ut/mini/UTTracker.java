// Stand-in for the user-tracking SDK's tracker: a sent hit goes to the log (tag UT); nothing is uploaded.
package com.ut.mini;

import android.util.Log;

import java.util.Map;

public class UTTracker {

    public void send(Map<String, String> hit) {
        if (hit != null) {
            Log.i("UT", hit.toString());
        }
    }
}
