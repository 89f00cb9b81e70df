/*
 * Adapts device discovery and binding to IDeviceFindModel. onStartScan creates a
 * DeviceFindBusiness and forwards its timeout and filtered results to the caller's
 * DeviceFindCallBack. The two stop methods act on that stored business, so they do nothing before
 * the first scan. Product filtering and binding go straight to static or fresh helper objects and
 * share no state.
 */
package com.aliyun.iot.ilop.module.find.model;

import android.content.Context;

import com.aliyun.iot.component.find.DeviceFindBusiness;
import com.aliyun.iot.component.find.ScanCallBack;
import com.aliyun.iot.component.find.ScanQRCodeCallBack;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.ilop.module.find.data.DeviceFindCallBack;
import com.aliyun.iot.ilop.module.find.data.OnBindListener;

import java.util.List;

public class DeviceFindModelImpl implements IDeviceFindModel{
    /**
     * Holds the business from the most recent onStartScan only, because each call replaces it.
     */
    public DeviceFindBusiness business;

    @Override
    public void onStartScan(Context context, final DeviceFindCallBack callBack) {
        // A new business is built on every call, so a stop call reaches only the scan started
        // last.
        business = new DeviceFindBusiness(true);
        business.setScanCallBack(new ScanCallBack() {
            @Override
            public void onDeviceTimeOut() {
                callBack.onFail();
            }

            @Override
            public void onScanFilterSuccess(List<DeviceFindData> deviceDataList) {
                callBack.onSuccess(deviceDataList);
            }
        });
        // The callback has to be set before the timer starts, so results and timeouts from this
        // scan reach the caller.
        business.startDeviceScanTimer(context);
    }

    @Override
    public void filterScanProduct(String productKey, String productModel, ScanQRCodeCallBack scanCallBack) {
        DeviceFindBusiness.onScanProductInfo(productKey, productModel, scanCallBack);
    }

    @Override
    public void onStopBtScan(Context mContext) {
        if(business != null){
            business.stopBtScan(mContext);
        }
    }

    @Override
    public void onStopScan(Context context) {
        if(business != null){
            business.stopScan(context);
        }
    }

    @Override
    public void onDistributionOrBind(DeviceFindData findData, OnBindListener listener) {
        // Each bind uses its own DeviceBindBusiness and keeps no reference to it, so outcomes
        // reach the caller only through the listener.
        DeviceBindBusiness bind = new DeviceBindBusiness();
        bind.setUserBindDevice(findData, listener);
    }
}
