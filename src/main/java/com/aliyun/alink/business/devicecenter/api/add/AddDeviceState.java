package com.aliyun.alink.business.devicecenter.api.add;

/**
 * Where an AddDeviceBiz provisioning is.
 */
public enum AddDeviceState {
    IDLE,
    PRE_CHECK,
    PREPARE,
    PROVISIONING,
    FINISHED
}
