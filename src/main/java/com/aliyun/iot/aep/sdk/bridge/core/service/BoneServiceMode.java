package com.aliyun.iot.aep.sdk.bridge.core.service;

/**
 * How instances of a service are kept: DEFAULT one per bridge (page), SINGLE_INSTANCE one for the whole
 * program, ALWAYS_NEW a new one for every call.
 */
public enum BoneServiceMode {
    DEFAULT,

    SINGLE_INSTANCE,

    ALWAYS_NEW
}
