/*
 * Contract for the device-discovery presenter: attach a view, forward setup calls, handle
 * scan-result intents, start and stop device scanning, and bind a chosen device.
 */
package com.aliyun.iot.ilop.module.find.presenter;

import android.content.Context;
import android.content.Intent;

import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.ilop.module.find.view.IDeviceFindView;

public interface IDeviceFindPresenter {
    void attachView(IDeviceFindView iDeviceFindView);
    void initAdapter();
    void initData();
    void initView();
    void onScan(Intent data);
    void onStartDeviceScan(Context context);
    void onStopDeviceScan(Context context);
    void onStopBtDeviceScan(Context context);
    void setOnDeviceBind(DeviceFindData data);
}
