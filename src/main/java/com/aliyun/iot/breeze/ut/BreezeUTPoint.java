/*
 * Times one tracked event and records it through AUserTrack with its start time, end time and
 * error code. trackStart must run before trackEnd for anything to be recorded.
 */
package com.aliyun.iot.breeze.ut;

import com.aliyun.alink.linksdk.tools.ut.AUserTrack;
import com.aliyun.iot.ble.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BreezeUTPoint {
    public static final String TAG = BreezeUTPoint.class.getSimpleName();

    public Map<String, String> mUtProperties;
    public String mEventName;

    public final static int UNKNOWN_ERRORCODE = -1;

    public BreezeUTPoint(String eventName) {
        mEventName = eventName;
    }

    public void trackStart() {
        // A fresh map is made on each start, so a reused point does not carry over the previous
        // endTime or errorCode.
        mUtProperties = new HashMap<>();
        mUtProperties.put("startTime", String.valueOf(System.currentTimeMillis()));
    }

    public void trackEnd(int errorCode) {
        Log.d(TAG, "trackEnd errorCode:" + errorCode + " mUtProperties:" + mUtProperties + " mEventName:" + mEventName);
        // Nothing is recorded when trackStart was never called.
        if (null == mUtProperties) {
            return;
        }
        mUtProperties.put("endTime", String.valueOf(System.currentTimeMillis()));
        mUtProperties.put("errorCode", String.valueOf(errorCode));

        AUserTrack.record(mEventName, mUtProperties);
    }

}
