package com.aliyun.alink.business.devicecenter.api.discovery;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.util.List;

/**
 * The devices of one kind a discovery has found so far.
 */
public interface IDeviceDiscoveryListener {
    void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> deviceInfos);
}
