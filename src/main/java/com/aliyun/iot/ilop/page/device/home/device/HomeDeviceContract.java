package com.aliyun.iot.ilop.page.device.home.device;

import com.aliyun.iot.ilop.page.device.bean.DeviceData;
import com.aliyun.iot.ilop.page.device.home.data.HomeDeviceSectionData;
import com.aliyun.iot.modules.api.model.BaseDevicePropertyModel;

import java.util.List;

/**
 * A list of a home's devices in sections (shared with the account, the home's own) and its presenter,
 * which keeps the rows up to date with the devices' status and properties.
 */
public interface HomeDeviceContract {

    interface View {
        void showToast(String message);

        void loadDeviceList(List<HomeDeviceSectionData> list);

        void loadMoreData();

        void updateDeviceItem(int position);

        void showNullView();
    }

    interface Presenter<V extends View> {
        void upDataHomeId(String homeId);

        String userSelectHomeIdGet();

        void doLoadMore();

        void removeDevice(DeviceData deviceData);

        /**
         * Drops the device from the cached pages of the list.
         */
        void delUpdateCatch(DeviceData deviceData);

        void upDataDeviceNickName(DeviceData deviceData, String nickName);

        void updateDeviceStatus(String iotId, int status);

        void updateDeviceSwitchValue(String iotId, List<BaseDevicePropertyModel> propertyList);

        void updateDeviceLocalStatus(DeviceData deviceData);

        void detachView();
    }
}
