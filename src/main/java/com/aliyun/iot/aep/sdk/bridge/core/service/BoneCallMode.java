package com.aliyun.iot.aep.sdk.bridge.core.service;

/**
 * SYNC answers the page while it waits (the prompt or the call returns with the result); ASYNC answers
 * it later through the page's callback.
 */
public enum BoneCallMode {
    SYNC,
    ASYNC
}
