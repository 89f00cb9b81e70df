package com.aliyun.iot.aep.sdk.framework.sdk;

/**
 * The configuration an SDK delegate is initialised with.
 */
public class SDKConfigure {
}
