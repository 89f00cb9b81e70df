package com.aliyun.alink.business.devicecenter.api.add;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

/**
 * The steps of one provisioning: the check of what was set, the preparation (1: ask the user for
 * the Wi-Fi and call toggleProvision; 2: guide the user to the phone's hotspot first), the
 * provisioning itself with its status reports, and its end.
 */
public interface IAddDeviceListener {
    void onPreCheck(boolean success, DCErrorCode dcErrorCode);

    void onProvisionPrepare(int prepareType);

    void onProvisioning();

    void onProvisionStatus(ProvisionStatus provisionStatus);

    void onProvisionedResult(boolean success, DeviceInfo deviceInfo, DCErrorCode dcErrorCode);
}
