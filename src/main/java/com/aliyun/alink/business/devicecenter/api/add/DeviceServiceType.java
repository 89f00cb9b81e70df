package com.aliyun.alink.business.devicecenter.api.add;

/**
 * Services a device says it offers while being provisioned (ProvisionStatus.DEVICE_SUPPORT_SERVICE,
 * extra "service").
 */
public enum DeviceServiceType {
    BATCH_ZERO_PROVISION,
    OFFLINE_OTA,
    GET_ERROR_CODE,
    OFFLINE_LOG
}
