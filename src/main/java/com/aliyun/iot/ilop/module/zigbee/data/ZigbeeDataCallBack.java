package com.aliyun.iot.ilop.module.zigbee.data;

import com.aliyun.iot.modules.api.model.BaseDeviceModel;

/**
 * Carries the device model on success and a message on failure.
 */
public interface ZigbeeDataCallBack {
    void onSuccess(BaseDeviceModel baseDeviceModel);

    void onFailed(String msg);
}
