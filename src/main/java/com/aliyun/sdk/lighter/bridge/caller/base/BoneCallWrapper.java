/*
 * Plain holder for the parameters of one call request arriving from the JS side: the kind of
 * action, the target service and SDK, the call and its callback.
 */
package com.aliyun.sdk.lighter.bridge.caller.base;

import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;

/**
 * 用来记录从JS端过来的调用接口请求的参数集合
 */
public class BoneCallWrapper {

    public enum Action {
        CALL_CONTAINER,
        CALL_SERVICE,
        GET_SERVICE
    }

    public Action action; //action 可以是上层动作，
    public String serviceName;
    public String sdkName;
    public String sdkVersion;
    public BoneCall call;
    public BoneCallback callback;
}
