package com.aliyun.alink.business.devicecenter.api.discovery;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import java.util.List;

/**
 * Hears a batch discovery: each report carries every device found so far.
 */
public interface IDiscovery {
    void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> deviceInfoList);

    void onFail(DCErrorCode dcErrorCode);
}
