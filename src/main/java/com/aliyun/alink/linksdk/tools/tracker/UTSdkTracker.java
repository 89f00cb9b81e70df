package com.aliyun.alink.linksdk.tools.tracker;

import com.aliyun.alink.linksdk.tools.ut.AUserTrack;

import java.util.Map;

/** Sends the SDK's tracking events through AUserTrack. */
public class UTSdkTracker {
    public void sendEvent(String event, Map<String, String> params) {
        AUserTrack.record(event, params);
    }
}
