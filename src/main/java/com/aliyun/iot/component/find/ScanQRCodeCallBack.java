package com.aliyun.iot.component.find;

import com.aliyun.iot.data.find.DistributionData;

/**
 * Hears the product a scanned code (or a found device) names, as the cloud describes it.
 */
public interface ScanQRCodeCallBack {
    void onScanQRCodeFilterSuccess(DistributionData distributionData);

    void onScanQRCodeFilterFail(String error);
}
