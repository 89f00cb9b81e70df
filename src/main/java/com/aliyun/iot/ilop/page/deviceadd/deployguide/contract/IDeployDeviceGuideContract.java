/*
 * Declares the presenter and view pair for a single device, which
 * DeployDeviceGuideSuccessPresenter implements and drives. The presenter takes one device id per
 * call, and the view receives results through its show, update and loading callbacks.
 */
package com.aliyun.iot.ilop.page.deviceadd.deployguide.contract;

import android.app.Activity;

import com.aliyun.iot.ilop.page.deviceadd.deployguide.api.DeviceInfoQueryApi;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.data.HomeData;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.data.RoomData;

import java.lang.ref.WeakReference;
import java.util.List;

public interface IDeployDeviceGuideContract {
    /**
     * In the shown implementation, openDeviceFrame appends its first argument to a route prefix
     * instead of using it as a full URL. Passing isCurrent true makes queryRoomListFromHomeId skip
     * showing the loading indicator.
     */
    interface IDeployDeviceGuidePresenter {

        /**
         * 打开设备面板
         * @param panelURL
         * @param iotID
         */
        void openDeviceFrame(String panelURL, final String iotID, WeakReference<Activity> context);


        /**
         * 查询设备信息
         * @param iotID
         */
        void queryDeviceInfoFromIotId(String iotID);

        /**
         * 获取所有家庭列表
         */
        void queryHomeList();

        /**
         * 根据家庭id获取房间列表
         * @param homeID
         */
        void queryRoomListFromHomeId(final String homeID, boolean isCurrent);

        /**
         * 重置设备名称
         * @param iotID
         * @param nickName
         */
        void resetDeviceName(String iotID, String nickName);

        /**
         * 更新设备所属家庭和房间
         * @param iotID
         * @param newhomeId
         * @param roomId
         */
        void updateDeviceHomeInfo(String iotID, String newhomeId, String roomId);
    }

    interface IDeployDeviceGuideView {
        /**
         * 展示设备信息
         * @param info
         */
        void showDeviceInfo(DeviceInfoQueryApi.Response info);

        /**
         * 设备信息注册event
         */
        void initDeviceEvent();

        /**
         * 展示家庭数据
         * @param homeList
         */
        void showHomeList(List<HomeData> homeList);

        void showRoomList(List<RoomData> homeList);

        /**
         * The shown presenter calls showLoading at the start of the home, rename and move
         * requests, and of room requests for a home that is not current. It calls hideLoading when
         * they fail. On a successful home query, the indicator is hidden by the follow-up room
         * query.
         */
        void showLoading();

        void hideLoading();

        /**
         * The shown presenter calls this after a device has been moved to its new home and room.
         */
        void openDeviceFrame();

        void closeActivity();

        /**
         * 设备重命名成功
         * @param nickName
         */
        void updateDeviceName(String nickName);

        void showError(String errorCode, String message);

        /**
         * 显示信息
         * @param msg
         */
        void showMessage(String msg);
    }
}
