package com.aliyun.iot.aep.sdk.bridge.validator;

import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;

/**
 * Decides whether a page may make a call.
 */
public interface BoneValidator {

    void validate(JSContext context, BoneCall call, BoneValidateListener listener);
}
