/*
 * Supplies manual-category data to the presenters. The root category list is requested from the
 * network on every call. Second-level lists are fetched once per parent id and then served from an
 * in-memory map keyed by that id. The static isLocal flag records whether the latest second-level
 * answer came from that map. QR-code product lookups are handed to the device-find business with
 * the caller's callback unchanged.
 */
package com.aliyun.iot.ilop.module.manual.model;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.component.find.DeviceFindBusiness;
import com.aliyun.iot.component.find.ScanQRCodeCallBack;
import com.aliyun.iot.ilop.module.NetBusiness;
import com.aliyun.iot.ilop.module.manual.data.ManualRightData;
import com.aliyun.iot.ilop.module.manual.data.ManualRightDataCallBack;
import com.aliyun.iot.ilop.module.manual.data.ManualRootDataCallBack;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManualModelImpl implements IDeviceManualModel {
    /**
     * Second-level lists keyed by parent category id. Entries are added only in the network
     * success callback and are never removed in this class, so a list stays for the life of this
     * model instance.
     */
    public Map<Long, List<ManualRightData>> mapDeviceManual = new ConcurrentHashMap<>();
    /**
     * Static, so shared by every instance: set to true when the last initRightList call answered
     * from the map, and to false when it went to the network.
     */
    public static boolean isLocal = false;

    @Override
    public void initRootList(final ManualRootDataCallBack callBack){
        NetBusiness.sendGategoryRootRequest(callBack);
    }
    @Override
    public void initRightList(final long superId, String functionName,final ManualRightDataCallBack callBack) {

        // A null or empty cached list counts as a miss, so an empty server answer is requested
        // again on the next call.
        List<ManualRightData> mainGategoryList =
                mapDeviceManual.get(superId);

        // Serve the cached second-level list when available
        if (mainGategoryList != null && !mainGategoryList.isEmpty()){
            ALog.d("二级分类1","--superId:"+superId+" data: "+mainGategoryList);
            isLocal = true;
            callBack.onRightSuccess(mapDeviceManual.get(superId));
            return;
        }
        isLocal = false;
        NetBusiness.requestGategoryNextRequest(superId, functionName,new ManualRightDataCallBack() {
            @Override
            public void onRightSuccess(List<ManualRightData> deviceDatas) {
                // The list is cached before it is forwarded. functionName is not part of the key,
                // so a later call with the same superId but a different functionName gets the list
                // cached for the first.
                mapDeviceManual.put(superId,deviceDatas);
                ALog.d("二级分类2","--superId:"+superId+" data: "+mapDeviceManual.get(superId));
                callBack.onRightSuccess(deviceDatas);
            }

            @Override
            public void onRightFailed(String msg) {
                // Failures are passed through and nothing is cached, so the next call retries the
                // network.
                callBack.onRightFailed(msg);
            }
        });
    }


    @Override
    public void filterScanProduct(final String productKey, final String deviceName, final ScanQRCodeCallBack callBack) {
        DeviceFindBusiness.onScanProductInfo(productKey, deviceName, callBack);
    }
}
