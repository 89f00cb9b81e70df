/*
 * View callbacks for a device list screen: setup hooks for views, data and adapter, then results
 * for loading the list, distribution state, device binding and scanning, each with a success and
 * failure form.
 */
package com.aliyun.iot.ilop.module.device.view;

import com.aliyun.iot.data.find.DeviceData;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.ilop.module.base.DeviceBaseView;

import java.util.List;

public interface IDeviceListView extends DeviceBaseView {

    void initView();

    void initData();

    void initAdapter();

    void onSuccess(List<DeviceData> list);

    void onFailed(String message);

    void isDistribution(boolean flag);

    void onBindSuccess(String successIotId, String source, String deviceName, String pk, String dn);

    void onBindFailed(String source, String dn);

    void onScan(DistributionData data);

    void onScanFail(String message);


}
