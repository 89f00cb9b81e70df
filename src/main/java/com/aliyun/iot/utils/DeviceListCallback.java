package com.aliyun.iot.utils;

import java.util.List;

/**
 * Told the iotIds of the devices that have an update (or null when the query failed).
 */
public interface DeviceListCallback {
    void getUpdateList(List<String> iotIds);
}
