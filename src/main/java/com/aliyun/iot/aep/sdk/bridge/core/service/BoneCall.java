package com.aliyun.iot.aep.sdk.bridge.core.service;

import org.json.JSONArray;

/**
 * One call from a page: the service it names (by the id the instance manager gave out), the method
 * and its arguments.
 */
public class BoneCall {
    public String serviceId;
    public String methodName;
    public JSONArray args;
    public BoneCallMode mode = BoneCallMode.SYNC;
}
