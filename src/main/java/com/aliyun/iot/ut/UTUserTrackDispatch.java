package com.aliyun.iot.ut;

import com.aliyun.alink.linksdk.tools.ut.IUserTrackDispatch;

import java.util.Map;

/**
 * Hands the events the SDKs track (through AUserTrack) to the app's usage tracking.
 */
public class UTUserTrackDispatch implements IUserTrackDispatch {

    @Override
    public void record(String eventName, Map<String, String> properties) {
        UTUserTrack.record(eventName, properties);
    }
}
