/*
 * Holds one parsed bridge request from the page: its action kind, the target SDK and service, the
 * call itself and, for async calls, the callback.
 */
package com.aliyun.iot.aep.sdk.h5.parser;

import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;

public class BoneCallWrapper {

    public enum Action {
        CALL_CONTAINER,
        CALL_SERVICE,
        GET_SERVICE
    }

    public Action action;
    public String sdkName;
    public String sdkVersion;
    public String serviceName;
    public BoneCall call;
    public BoneCallback callback;

}
