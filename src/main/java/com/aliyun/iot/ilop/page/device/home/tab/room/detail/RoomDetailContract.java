/*
 * Defines the room page's view and presenter roles. The presenter queries the room's devices,
 * loads them a page at a time and updates them, and it drives the view through loading, error,
 * list, device-count and load-more calls.
 */
package com.aliyun.iot.ilop.page.device.home.tab.room.detail;

import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.ilop.page.device.bean.DeviceData;
import com.aliyun.iot.ilop.page.device.bean.request.TurnOffDeviceRequest;
import com.aliyun.iot.ilop.page.device.bean.request.TurnOnDeviceRequest;
import com.aliyun.iot.modules.api.model.BaseDevicePropertyModel;
import com.aliyun.iot.modules.api.model.HomeModel;

import java.util.List;

/**
 * A room's page (its devices, each switched on or off there or opened) and its presenter.
 */
public interface RoomDetailContract {

    interface View {
        void showLoading();

        void hideLoading();

        void showToast(String message);

        void showErrorView();

        void loadRoomDeviceList(List<DeviceData> data);

        /**
         * Receives the total device count the cloud reports for the room, not the number of rows
         * loaded so far.
         */
        void updataHeaderView(long size);

        void updateDeviceItem(int position);

        /**
         * openLoadMore is called while pages remain and closeLoadMore once every device is loaded;
         * loadMoreEnd answers a load-more request made after that point.
         */
        void openLoadMore();

        void closeLoadMore();

        void loadMoreEnd();

        void openDevicePanel(String iotId, String url, Bundle bundle);

        void gotoActivity(Intent intent);
    }

    interface Presenter {
        void attachView(View view);

        void detachView();

        /**
         * Must be called before the other calls that read the room, because it stores the home and
         * room ids and starts again from page 1.
         */
        void roomDeviceListQuery(String homeId, String roomId);

        void loadMoreRoomDeviceList();

        /**
         * The home the room is in, once it is known.
         */
        HomeModel homeDataGet();

        void upDataRoomName(String roomName);

        /**
         * position is the row that is redrawn after the cloud accepts the change.
         */
        void turnOnDevice(DeviceData deviceData, TurnOnDeviceRequest request, int position);

        void turnOffDevice(DeviceData deviceData, TurnOffDeviceRequest request, int position);

        void startDevicePanel(DeviceData deviceData);

        void updateDeviceStatus(String iotId, int status);

        void updateDeviceSwitchValue(String iotId, List<BaseDevicePropertyModel> propertyList);

        void upDataDevice(DeviceData deviceData);

        /**
         * Updates of this kind are matched to a row by iotId and do nothing when that device is
         * not in the list.
         */
        void updataDeviceCombleType(String iotId, int combleDeviceType);

        void updataDeviceBleScan(String iotId, boolean bleScan);
    }
}
