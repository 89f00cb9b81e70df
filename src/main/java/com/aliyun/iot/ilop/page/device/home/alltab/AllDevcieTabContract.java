/*
 * Contract for the all-devices tab: the view adds nothing to HomeDeviceContract.View, while the
 * presenter adds a home device query, per-device updates for data, BLE scan and Comble type, and a
 * room list refresh.
 */
package com.aliyun.iot.ilop.page.device.home.alltab;

import com.aliyun.iot.ilop.page.device.bean.DeviceData;
import com.aliyun.iot.ilop.page.device.home.device.HomeDeviceContract;

public interface AllDevcieTabContract {

    interface View extends HomeDeviceContract.View {

    }

    interface Presenter extends HomeDeviceContract.Presenter<View> {
        void homeAllDeviceQuery(String homedId);

        void upDataDevice(DeviceData data);

        void updataDeviceBleScan(String iotId,boolean isScan);

        void updataDeviceCombleType(String iotId,int commleType);

        void updataRoomDeviceList();
    }
}
