package com.aliyun.alink.business.devicecenter.api.discovery;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.util.List;

/**
 * Devices a discovery found: one already online on the local network, or the devices waiting to be
 * provisioned (all found so far).
 */
public interface IDiscoveryListener {
    void onLocalDeviceFound(DeviceInfo deviceInfo);

    void onEnrolleeDeviceFound(List<DeviceInfo> deviceInfos);
}
