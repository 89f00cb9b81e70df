package com.aliyun.iot.component.find;

import com.aliyun.iot.data.find.DeviceFindData;

import java.util.List;

/**
 * Hears a scan for devices nearby: the devices found that the cloud knows, or that the scan ran out of
 * time with none.
 */
public interface ScanCallBack {
    void onDeviceTimeOut();

    void onScanFilterSuccess(List<DeviceFindData> deviceFindDataList);
}
