/*
 * Declares the data calls the presenter makes: a paged product list query and a product lookup
 * from a scanned key and device name, both answered through callbacks.
 */
package com.aliyun.iot.ilop.module.device.model;

import com.aliyun.iot.component.find.ScanQRCodeCallBack;
import com.aliyun.iot.ilop.module.device.data.DeviceDataCallBack;

public interface IDeviceListModel {

    void getDeviceList(String queryTag, int pageNo, int pageSize, DeviceDataCallBack cb);

    void filterScanProduct(String productKey, String deviceName, ScanQRCodeCallBack callBack);
}
