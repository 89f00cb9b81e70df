/*
 * Shows all devices of the selected home: it builds an AllDevcieTabPresenter, asks it to query the
 * home's devices and gets the list back through loadDeviceList. After setup it listens on
 * EventBus, partly sticky, and reacts by re-querying the list, removing an unbound device or
 * passing single-device changes (status, properties, BLE scan, Comble type) to the presenter. A
 * BLE online loop in DeviceDataCenter is started when a list loads and on resume, and stopped on
 * pause.
 */
package com.aliyun.iot.ilop.page.device.home.alltab;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ut.AUserTrack;
import com.aliyun.iot.component.find.ui.DeviceFindUISDKHelper;
import com.aliyun.iot.event.DeviceStatusMessage;
import com.aliyun.iot.event.RefreshMyDeviceEvent;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.DeviceData;
import com.aliyun.iot.ilop.page.device.device.DeviceDataCenter;
import com.aliyun.iot.ilop.page.device.home.data.HomeDeviceSectionData;
import com.aliyun.iot.ilop.page.device.home.device.AbsDeviceFragment;
import com.aliyun.iot.ilop.page.device.home.device.UpDataDeviceListMessage;
import com.aliyun.iot.ilop.page.device.home.event.DeviceCenterMessage;
import com.aliyun.iot.ilop.page.device.room.data.RoomUpdateMessage;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AllDevcieTabFragment extends AbsDeviceFragment<AllDevcieTabContract.Presenter> implements AllDevcieTabContract.View {
    public static final String TAG = "AllDevcieTabFragment";

    /**
     * Stays true until the first device list arrives, so loadDeviceList records the page-load
     * timing only once.
     */
    public boolean isFrist = true;

    /**
     * Creates the presenter with this fragment as its View.
     */
    @Override
    public AllDevcieTabContract.Presenter buildPresenter() {
        return new AllDevcieTabPresenter(this);
    }

    /**
     * The first load just runs refreshData, so it queries whatever homeID holds at that moment.
     */
    @Override
    public void initData() {
        refreshData();
    }

    @Override
    public void initEventBus() {
        super.initEventBus();

        // Sticky registration hands over the last posted event of these two types right away, so a
        // refresh posted before this fragment registered is not lost; each handler removes that
        // sticky event once it acts, so it is not replayed.
        EventBus.getDefault().registerSticky(this, "onRefreshMyDeviceEvent", RefreshMyDeviceEvent.class);
        EventBus.getDefault().registerSticky(this, "upDataDeviceListMessageEvent", UpDataDeviceListMessage.class);

        // These three are plain registrations and only receive events posted after this call.
        EventBus.getDefault().register(this, "onDeviceCenterMessageEvent", DeviceCenterMessage.class);
        EventBus.getDefault().register(this, "onRoomUpDataEvent", RoomUpdateMessage.class);

        EventBus.getDefault().register(this, "deviceStatusRefresh", DeviceStatusMessage.class);
    }

    @Override
    public void initView() {
        super.initView();
        // Test buttons send fixed Wi-Fi states (not set, setting, set) for one hard-coded device
        // id to the device-find UI helper.
        rootView.findViewById(R.id.testBtn1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                DeviceFindUISDKHelper.getInstance().notifyWiFiStatus("Vsj1Q0UjVzuyKBkgIlj4000100", TmpEnum.DeviceWifiStatus.DeviceWifiStatus_NotSet);
            }
        });

        rootView.findViewById(R.id.testBtn2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                DeviceFindUISDKHelper.getInstance().notifyWiFiStatus("Vsj1Q0UjVzuyKBkgIlj4000100", TmpEnum.DeviceWifiStatus.DeviceWifiStatus_Setting);
            }
        });

        rootView.findViewById(R.id.testBtn3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                DeviceFindUISDKHelper.getInstance().notifyWiFiStatus("Vsj1Q0UjVzuyKBkgIlj4000100", TmpEnum.DeviceWifiStatus.DeviceWifiStatus_Set);
            }
        });

        rootView.findViewById(R.id.testBtn4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
            }
        });
    }

    @Override
    public void loadDeviceList(List<HomeDeviceSectionData> list) {
        super.loadDeviceList(list);

        // Timing is recorded on the first list only, and only when userHomeLoadCount is zero;
        // later loads skip this block.
        if(isFrist) {
            isFrist = false;
            childPageEndTime = System.currentTimeMillis();
            if (userHomeLoadCount == 0) {
                AUserTrack.record("pageLoad", "pageHomeDevice", userHomeStartTime, childPageEndTime);
            }
        }
        // Started on every list load as well as in onResume, so the check also runs after a
        // reload.
        DeviceDataCenter.getDeviceDataCenter().startLoopCheckBleOnlie();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopLoopCheck in onPause, so the BLE online check runs only while the
        // fragment is resumed.
        DeviceDataCenter.getDeviceDataCenter().startLoopCheckBleOnlie();
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceDataCenter.getDeviceDataCenter().stopLoopCheck();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClickFinish() {
        super.onClickFinish();
        // The flag is cleared before asking for the room device list, so a second finish click
        // does nothing until isNeedUpData is set again.
        if(isNeedUpData) {
            isNeedUpData = false;
            presenter.updataRoomDeviceList();
        }
    }

    @Override
    public void refreshData() {
        // If the presenter is not built yet nothing is loaded; otherwise the home id is given to
        // it before the query runs.
        if (presenter != null) {
            presenter.upDataHomeId(homeID);
            presenter.homeAllDeviceQuery(homeID);
        }
    }

    public void upDataDeviceListMessageEvent(UpDataDeviceListMessage message) {
        // Only messages of type updataAllTabDevice reload; the sticky copy is removed first, and
        // the query uses the presenter's selected home id, not homeID.
        if (message.type.equals("updataAllTabDevice")) {
            ALog.d("EventMessage", "All devices received notification of an updated list");
            EventBus.getDefault().removeStickyEvent(message);
            presenter.homeAllDeviceQuery(presenter.userSelectHomeIdGet());
        }
    }

    // 设备解绑后从列表中移除
    public void deviceStatusRefresh(DeviceStatusMessage event) {
        // Ignored while the adapter is in editor mode; only Unbind events that carry an iotId act,
        // by removing a DeviceData holding just that iotId and then calling delDeviceSuccess.
        if (event != null && adapter != null && !adapter.isEditor()) {
            if ("Unbind".equals(event.bindType)) {
                if (presenter != null) {
                    if (event.iotId != null) {
                        DeviceData deviceData = new DeviceData();
                        deviceData.setIotId(event.iotId);
                        presenter.removeDevice(deviceData);
                        delDeviceSuccess();
                    }
                }
            }
        }
    }

    public void onDeviceCenterMessageEvent(DeviceCenterMessage deviceCenterMessage) {
        int type = deviceCenterMessage.type;
        // Dispatches on the numeric type: 1 status, 2 and 8 property list, 3 whole device, 5 local
        // status, 6 BLE scan flag, 7 Comble type; any other type is ignored. For example type 6
        // with iotId A and isBleScan true calls updataDeviceBleScan(A, true). Only branches 6, 7
        // and 8 skip a message whose deviceData is null.
        if (type == 1) {
            //设备状态回调
            ALog.d(TAG, "get TYPE_STATUS_CHENGE");
            if (presenter != null) {
                presenter.updateDeviceStatus(deviceCenterMessage.deviceData.getIotId(), deviceCenterMessage.deviceData.getStatus());
            }
        } else if (type == 2) {
            //设备属性回调
            ALog.d(TAG, "get TYPE_PROPERTY_CHENGE");
            if (presenter != null) {
                presenter.updateDeviceSwitchValue(deviceCenterMessage.deviceData.getIotId(), deviceCenterMessage.deviceData.getPropertyList());
            }
        } else if (type == 3) {
            //设备所有数据回调
            ALog.d(TAG, "get TYPE_ALL_DATA_CHENGE");
            if (presenter != null) {
                presenter.upDataDevice(deviceCenterMessage.deviceData);
            }
        } else if (type == 5) {
            //设备本地状态变化回调
            ALog.d(TAG, "get TYPE_LOCAL_STATUS_CHENGE");
            if(presenter != null) {
                presenter.updateDeviceLocalStatus(deviceCenterMessage.deviceData);
            }
        } else if (type == 7) {
            //设备Comble类型变化回调
            ALog.d(TAG, "get TYPE_COMBLE_TYPE_CHENGE");
            if(presenter != null && deviceCenterMessage.deviceData != null) {
                presenter.updataDeviceCombleType(deviceCenterMessage.deviceData.getIotId(),deviceCenterMessage.deviceData.getCombleDeviceType());
            }
        } else if (type == 6) {
            //蓝牙扫描状态回调
            ALog.d(TAG, "get TYPE_ISBLESCAN_CHENGE");
            if (presenter != null && deviceCenterMessage.deviceData != null) {
                presenter.updataDeviceBleScan(deviceCenterMessage.deviceData.getIotId(), deviceCenterMessage.deviceData.isBleScan());
            }
        } else if (type == 8) {
            ALog.d(TAG, "get TYPE_PROPERTY_REFRESH");
            if (presenter != null && deviceCenterMessage.deviceData != null) {
                presenter.updateDeviceSwitchValue(deviceCenterMessage.deviceData.getIotId(), deviceCenterMessage.deviceData.getPropertyList());
            }
        }
    }

    // 事件回调说明设备绑定完成刷新设备
    public void onRefreshMyDeviceEvent(RefreshMyDeviceEvent event) {
        // The sticky event is removed only when a home is selected; with an empty home id it stays
        // stored and is handed to the next sticky registration for this event type.
        if (presenter != null && !TextUtils.isEmpty(presenter.userSelectHomeIdGet())) {
            ALog.d("EventMessage", "Device binding completed-all devices received notification of an updated list");
            EventBus.getDefault().removeStickyEvent(event);
            presenter.homeAllDeviceQuery(presenter.userSelectHomeIdGet());
        }
    }

    public void onRoomUpDataEvent(RoomUpdateMessage message) {
        // Only DEVICE_UPDATE room messages reload the list, using this fragment's homeID.
        if (message.getType() == RoomUpdateMessage.TYPE.DEVICE_UPDATE) {
            if (presenter != null) {
                presenter.homeAllDeviceQuery(homeID);
            }
        }
    }
}
