package com.aliyun.iot.ilop.page.device.home.tab.group.contract;

import android.app.Activity;

import com.aliyun.iot.ilop.page.device.bean.ControlGroupDeviceData;

import java.util.List;

/**
 * Editing a control group of a home: which of the home's devices of its product it holds, and its name.
 */
public interface IDeviceEditGroupContract {

    interface IDeviceEditGroupView {
        void showLoading();

        void hideLoading();

        void showToast(String errorMessage);

        void updateDeviceSuccess();

        void showDeviceList(List<ControlGroupDeviceData> notAddDeviceDataList, List<ControlGroupDeviceData> addDeviceDataList);
    }

    interface IDeviceEditGroupPresenter {
        void setActivity(Activity activity);

        /**
         * The home's devices of the product, split into those the group holds (in its order) and the others.
         */
        void getGroupDevices(String productKey, String homeId, String controlGroupId);

        /**
         * The group holds the devices given, in their order; a name that is not null renames it too.
         */
        void updateDeviceGroupDevices(String homeId, String controlGroupId, String groupName, List<String> iotIds);
    }
}
