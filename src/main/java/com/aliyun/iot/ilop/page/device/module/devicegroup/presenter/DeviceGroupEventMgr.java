/*
 * Routes EventBus group-change events to a device-group presenter. The constructor subscribes to
 * RefreshGroupInfoEvent, and each event is passed by type to the presenter set through
 * setIDeviceGroupPresenter, which updates either a group's device count or its name.
 */
package com.aliyun.iot.ilop.page.device.module.devicegroup.presenter;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.page.device.bean.event.RefreshGroupInfoEvent;

import de.greenrobot.event.EventBus;

public class DeviceGroupEventMgr {
    public static final String TAG = "[PageDevice]DeviceGroupEventMgr";

    public IDeviceGroupPresenter iDeviceGroupPresenter;

    public void onRefreshDeviceGroupEvent(RefreshGroupInfoEvent event) {
        // An event that arrives while no presenter is set, such as after detach, is logged and
        // dropped, not queued.
        if (null == iDeviceGroupPresenter) {
            ALog.e(TAG, "onRefreshDeviceGroupEvent mMyDeviceView empty");
            return;
        }

        // Type 1 carries groupID and deviceCount, type 2 carries groupID and groupName; any other
        // type is ignored.
        if (event.type == 1){
            /* 更新设备分组的设备数量 */
            iDeviceGroupPresenter.upDataDevicGroupForDeviceCount(event.groupID,event.deviceCount);
        }else if (event.type == 2){
            /* 更新设备分组的名称 */
            iDeviceGroupPresenter.upDataDevicGroupForDeviceGroupName(event.groupID,event.groupName);
        }



    }


    public DeviceGroupEventMgr() {
        // The handler is registered by method name, so renaming onRefreshDeviceGroupEvent stops
        // delivery.
        EventBus.getDefault().register(this, "onRefreshDeviceGroupEvent", RefreshGroupInfoEvent.class);
    }

    public void setIDeviceGroupPresenter(IDeviceGroupPresenter iMyDevicePresenter) {
        this.iDeviceGroupPresenter = iMyDevicePresenter;
    }
}
