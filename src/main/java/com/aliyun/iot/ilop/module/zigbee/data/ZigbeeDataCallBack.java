package com.aliyun.iot.ilop.module.zigbee.data;

import java.util.List;

/**
 * Carries the device list on success and a message on failure.
 */
public interface ZigbeeDataCallBack {
    void onSuccess(List<ZigbeeData> zigbeeList);

    void onFailed(String msg);
}
