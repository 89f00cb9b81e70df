/*
 * Receives the outcome of a keyword search; failure carries no detail.
 */
package com.aliyun.iot.ilop.module.search;

import com.aliyun.iot.data.find.DeviceData;

import java.util.List;

public interface SearchCallBack {
    void onSearchSuccess(List<DeviceData> lists);
    void onSearchFailed();
}
