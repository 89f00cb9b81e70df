/*
 * Implements IDeviceListModel by handing each call unchanged to a static helper, passing the
 * callback through: list pages go to NetBusiness.requestProductList and scanned-code lookups go to
 * DeviceFindBusiness.onScanProductInfo. It keeps no state.
 */
package com.aliyun.iot.ilop.module.device.model;

import com.aliyun.iot.component.find.DeviceFindBusiness;
import com.aliyun.iot.component.find.ScanQRCodeCallBack;
import com.aliyun.iot.ilop.module.NetBusiness;
import com.aliyun.iot.ilop.module.device.data.DeviceDataCallBack;

public class DeviceListModelImpl implements IDeviceListModel {

    @Override
    public void getDeviceList(String queryTag, int pageNo, int pageSize, DeviceDataCallBack cb) {
        NetBusiness.requestProductList(queryTag, pageNo, pageSize, cb);
    }

    @Override
    public void filterScanProduct(String productKey, String deviceName, ScanQRCodeCallBack callBack) {
        DeviceFindBusiness.onScanProductInfo(productKey, deviceName, callBack);
    }
}
