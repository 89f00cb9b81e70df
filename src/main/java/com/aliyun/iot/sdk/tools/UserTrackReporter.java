/*
 * Reports events through AUserTrack. isSupport checks once whether the AUserTrack class can be
 * loaded and caches the answer. record packs the current time and the params into a JSON string
 * under the key "BoneTrack" and passes it to AUserTrack.record.
 */
package com.aliyun.iot.sdk.tools;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ut.AUserTrack;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Discrete类型数据埋点
 */
public class UserTrackReporter {
    public static final String TRACK_TYPE = "Discrete";
    public boolean supported;
    /**
     * checked becomes true on the first isSupport call. Because isSupport is synchronized,
     * concurrent first callers wait until the probe has set supported.
     */
    public AtomicBoolean checked = new AtomicBoolean(false);

    /**
     * 是否支持
     *
     * @return bool
     */
    public synchronized boolean isSupport() {
        // getAndSet returns the old value, so only the first call sees false and runs the class
        // lookup.
        if (checked.getAndSet(true)) {
            return supported;
        }

        try {
            Class.forName("com.aliyun.alink.linksdk.tools.ut.AUserTrack");
            supported = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            supported = false;
        }
        return supported;
    }

    /**
     * 记录埋点数据
     *
     * @param event  事件名称
     * @param params 参数
     */
    public void record(String event, Map<String, String> params) {
        try {
            if (isSupport()) {
                Map<String, String> trackMap = new HashMap<>();
                // A null params is replaced by an empty map, so the JSON then carries "params":{}.
                if (params == null) {
                    params = new HashMap<>();
                }

                JSONObject trackParams = new JSONObject();
                // The time is stored as a string of epoch milliseconds. The result has the shape
                // {"BoneTrack":"{\"startTime\":\"<ms>\",\"params\":{...}}"}.
                trackParams.put("startTime", "" + System.currentTimeMillis());
                trackParams.put("params", params);

                trackMap.put("BoneTrack", trackParams.toJSONString());
                Log.d("BoneLinkTracker", "record: " + trackMap.toString());
                AUserTrack.record(event, trackMap);
            } else {
                Log.d("BoneTracker", "not find tracker");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
