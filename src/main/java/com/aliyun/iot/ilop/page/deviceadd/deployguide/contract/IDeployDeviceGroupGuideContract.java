/*
 * Declares the presenter and view pair for setting up a group of devices. The presenter queries
 * group counts, device info, homes and rooms, renames devices one at a time or in a batch, and
 * moves devices to a home and room. The view shows the results, the loading state and errors.
 */
package com.aliyun.iot.ilop.page.deviceadd.deployguide.contract;

import com.aliyun.iot.ilop.page.deviceadd.deployguide.api.DeviceInfoQueryApi;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.data.HomeData;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.data.RoomData;

import java.util.List;

public interface IDeployDeviceGroupGuideContract {
    /**
     * Batch actions take lists of DeviceInfoQueryApi.Response rather than single ids.
     * resetDeviceName carries an int position, matching the position parameter of the view's
     * updateDeviceName.
     */
    interface IDeployDeviceGroupGuidePresenter {
        /**
         * 查询当前组的用户设备套数
         * @param iotID
         */
        void queryDeviceGroupNum(String iotID);

        /**
         * 查询设备信息
         * @param iotIDs
         */
        void queryDeviceInfos(List<String> iotIDs);

        /**
         * 更新设备名称
         * @param iotID
         * @param nickName
         */
        void resetDeviceName(String iotID, String nickName, int position);

        /**
         * 添加设备组
         * @param isCurrentHome
         * @param deviceList
         * @param newhomeId
         * @param roomId
         */
        void addDeviceGroup(boolean isCurrentHome, List<DeviceInfoQueryApi.Response> deviceList, String newhomeId, String roomId);

        /**
         * 获取家庭信息
         */
        void queryHomeList();

        /**
         * 获取房间信息
         * @param homeID
         * @param isCurrentHome
         */
        void queryRoomListFromHomeId(String homeID, boolean isCurrentHome);

        /**
         * 设备批量命名
         * @param deviceList
         */
        void resetDeviceNameBatchNew(List<DeviceInfoQueryApi.Response> deviceList, String nickName, String nickPrefix);

        /**
         * 设备修改家庭信息
         * @param deviceList
         * @param newhomeId
         * @param roomId
         * @param remainDeviceList
         * @param groupId
         */
        void updateDeviceHomeInfo(List<DeviceInfoQueryApi.Response> deviceList, String newhomeId, String roomId,
                                  List<DeviceInfoQueryApi.Response> remainDeviceList, String groupId);
    }

    /**
     * Unlike the single-device view, it has setDeviceListData for a whole list. Its showError
     * takes the message before the code.
     */
    interface IDeployDeviceGroupGuideView {
        void showDeviceInfo(DeviceInfoQueryApi.Response response);

        void showHomeList(List<HomeData> list);

        void showRoomList(List<RoomData> list);

        void showMessage(String res);

        void initEvent();

        /**
         * 新增分组
         */
        void openGroup();

        /**
         * openHome has two overloads: this one takes isSwitchCurrent, and the next takes no
         * arguments.
         */
        void openHome(boolean isSwitchCurrent);

        void openHome();

        void openAddDeviceGroup(int position);

        void hideLoading();

        void showError(String retry_message, String errorCode);

        void showLoading();

        void setDeviceListData(List<DeviceInfoQueryApi.Response> deviceList);

        void updateDeviceName(String nickName, int position);
    }
}
