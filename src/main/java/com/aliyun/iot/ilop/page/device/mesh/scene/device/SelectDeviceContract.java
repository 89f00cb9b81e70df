package com.aliyun.iot.ilop.page.device.mesh.scene.device;

import com.aliyun.iot.ilop.page.device.mesh.data.SelectDeviceData;

import java.util.List;

/**
 * The page that picks the devices, rooms or groups of a mesh scene task, and its presenter.
 */
public interface SelectDeviceContract {

    interface View {
        void showLoading();

        void dismissLoading();

        void showToast(String message);

        void loadDataSuccessForDeviceList(List<SelectDeviceData> list);

        void loadDataSuccessForOther(List<SelectDeviceData> list);
    }

    interface Presenter {
        void loadDevice(String iconUrl, String categoryKey, String sightId, String taskId);

        void loadRoom(String iconUrl, String categoryKey, String sightId, String taskId);

        void loadGroup(String iconUrl, String categoryKey, String sightId, String taskId);
    }
}
