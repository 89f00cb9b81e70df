/*
 * Contract for the manual-category data source: root list, second-level list for a parent id, and
 * QR-code product lookup, each answering through the supplied callback.
 */
package com.aliyun.iot.ilop.module.manual.model;

import com.aliyun.iot.component.find.ScanQRCodeCallBack;
import com.aliyun.iot.ilop.module.manual.data.ManualRightDataCallBack;
import com.aliyun.iot.ilop.module.manual.data.ManualRootDataCallBack;

public interface IDeviceManualModel {
    void initRightList(final long superId, String functionName,final ManualRightDataCallBack callBack);
    void initRootList(final ManualRootDataCallBack callBack);
    void filterScanProduct(String productKey, String deviceName, ScanQRCodeCallBack callback);
}
