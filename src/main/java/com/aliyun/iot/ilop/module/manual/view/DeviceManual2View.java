/*
 * Callbacks for a device-adding screen. One delivers the results of a keyword search as
 * DeviceData. The other two report whether scanning a barcode or QR code succeeded or failed.
 */
package com.aliyun.iot.ilop.module.manual.view;

import com.aliyun.iot.data.find.DeviceData;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.ilop.module.base.DeviceBaseView;

import java.util.List;

public interface DeviceManual2View extends DeviceBaseView{

    /**
     * 根据关键词搜索设备的结果
     * @param result
     */
    public void showProductInfo(List<DeviceData> result);

    /**
     * 扫描一维码和二维码的结果
     * @param distributionData
     */
    public void onScanResultSuccess(DistributionData distributionData);

    /**
     * 扫描二维码后失败显示
     * @param errorMessage
     */
    public void onScanResultError(String errorMessage);
}
