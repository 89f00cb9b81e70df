/*
 * Reports a scan's outcome: the found devices, or a failure without details.
 */
package com.aliyun.iot.ilop.module.find.data;

import com.aliyun.iot.data.find.DeviceFindData;

import java.util.List;

public interface DeviceFindCallBack {
    void onSuccess(List<DeviceFindData> findData);
    void onFail();
}
