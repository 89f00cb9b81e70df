package com.aliyun.iot.aep.sdk.bridge.validator;

/**
 * The validator's answer about one call.
 */
public interface BoneValidateListener {

    void onAuthorized();

    void onPermissionDie(String code, String status, String errorMsg);
}
