/*
 * Contract for a device-finding model: start scanning with results on a DeviceFindCallBack, stop
 * all or Bluetooth-only scanning, act on a found device with an OnBindListener, and check a
 * scanned product key and device name.
 */
package com.aliyun.iot.ilop.module.find.model;

import android.content.Context;

import com.aliyun.iot.component.find.ScanQRCodeCallBack;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.ilop.module.find.data.DeviceFindCallBack;
import com.aliyun.iot.ilop.module.find.data.OnBindListener;

public interface IDeviceFindModel {
    void onStartScan(Context context, DeviceFindCallBack callBack);
    void onStopScan(Context context);
    void onStopBtScan(Context context);
    void onDistributionOrBind(DeviceFindData findData, OnBindListener systemListener);
    void filterScanProduct(String pk, String dn, ScanQRCodeCallBack callBack);
}
