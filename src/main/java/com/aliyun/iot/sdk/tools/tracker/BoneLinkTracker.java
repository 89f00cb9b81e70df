/*
 * Records user-track events that share one session id. start sets the id from the current time and
 * records the first event, record tags each event's parameters with that id, and commit clears it.
 * Nothing is sent unless the inherited support check passes.
 */
package com.aliyun.iot.sdk.tools.tracker;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ut.AUserTrack;
import com.aliyun.iot.sdk.tools.UserTrackReporter;

import java.util.HashMap;
import java.util.Map;

public class BoneLinkTracker extends UserTrackReporter {
    public String trackId;
    public static final String TRACK_START = "DeviceListClick";
    public void start(String number, Map<String, String> pageProperty) {
        trackId = System.currentTimeMillis() + "";
        record(number, pageProperty);
    }

    public void commit() {
        trackId = null;
    }

    public String getTrackId() {
        return trackId;
    }

    @Override
    public void record(String eventName, Map<String, String> arg) {
        try {
            if (isSupport()) {
                Map<String, String> event = new HashMap<>();
                if(arg==null){
                    arg = new HashMap<>();
                }
                // The trackId key is written into the caller's own map, and after commit its value
                // is null.
                arg.put("trackId",trackId);
                JSONObject obj = new JSONObject();
                obj.put("startTime",System.currentTimeMillis() + "");
                obj.put("params",arg);
                // All parameters travel as one JSON string under the BoneTrack key, and startTime
                // is taken when each event is recorded, not when start ran.
                event.put("BoneTrack",obj.toJSONString());
                Log.d("BoneLinkTracker","record: "+event.toString());
                AUserTrack.record(eventName, event);
            } else {
                Log.d("BoneLinkTracker","not find tracker");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
