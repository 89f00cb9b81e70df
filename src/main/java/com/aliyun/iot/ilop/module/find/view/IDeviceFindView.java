/*
 * Callback contract for a device discovery screen: setup hooks, bind success or failure with the
 * bound device's identifiers, lists of discovered devices, search timeout, and scan results or
 * scan errors.
 */
package com.aliyun.iot.ilop.module.find.view;

import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.ilop.module.base.DeviceBaseView;

import java.util.List;

public interface IDeviceFindView extends DeviceBaseView {

    void initData();

    void initView();

    void onBindSuccess(String productKey,String deviceName,String productName,String iotId);

    void onBindFailed(String sn, String message);

    void onDeviceFindSuccess(List<DeviceFindData> deviceFindDataList);

    void onDeviceSearchTimeOut();

    void initAdapter();

    void onScan(DistributionData distributionData);

    void onScanFail(String msg);
}
