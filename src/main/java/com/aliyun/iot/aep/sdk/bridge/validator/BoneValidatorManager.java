package com.aliyun.iot.aep.sdk.bridge.validator;

import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;

/**
 * The validator the bridges use. The program sets no per-page permissions, so every call a page makes to
 * a registered service is let through.
 */
public class BoneValidatorManager {

    private static final BoneValidator defaultValidator = new BoneValidator() {
        @Override
        public void validate(JSContext context, BoneCall call, BoneValidateListener listener) {
            listener.onAuthorized();
        }
    };

    public static BoneValidator getDefaultValidator() {
        return defaultValidator;
    }
}
