/*
 * Contract for a manual device-adding screen. It pairs success and failure callbacks for a code
 * scan, a root-level data load and a right-side data load keyed by product key, and adds setup
 * hooks for the view, the data and the adapter.
 */
package com.aliyun.iot.ilop.module.manual.view;

import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.ilop.module.base.DeviceBaseView;
import com.aliyun.iot.ilop.module.manual.data.ManualRightData;
import com.aliyun.iot.ilop.module.manual.data.ManualRootData;

import java.util.List;

public interface IDeviceManualView extends DeviceBaseView {

    void onScan(DistributionData data);

    void onScanFail(String errorMessage);

    void rootDeviceSuccess(List<ManualRootData> data);

    void rootDeviceFail(String errorMessage);

    void rightDeviceSuccess(String productkey, List<ManualRightData> data);

    void rightDeviceFail(String errorMessage);

    void initView();

    void initData();

    void initAdapter();
}
