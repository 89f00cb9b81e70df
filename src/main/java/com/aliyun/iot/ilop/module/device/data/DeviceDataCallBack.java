/*
 * Receives the result of a product list request: a failure message or one page of DeviceData.
 */
package com.aliyun.iot.ilop.module.device.data;

import com.aliyun.iot.data.find.DeviceData;

import java.util.List;

public interface DeviceDataCallBack {

    void onFailed(String msg);

    void onSuccess(List<DeviceData> dataList);
}
