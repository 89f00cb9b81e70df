package com.aliyun.alink.business.devicecenter.api.discovery;

/**
 * The bind token of a device, or why none came.
 */
public interface IOnDeviceTokenGetListener {
    void onSuccess(String token);

    void onFail(String message);
}
