/*
 * Declares a store for device-list responses, keyed by their request, and for panel devices, keyed
 * by iotId. It covers reads, saves, removal of a device, and in-place updates to a cached device's
 * nickname, status and property values.
 */
package com.aliyun.iot.ilop.page.device.module.mydevice.model;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.iot.ilop.page.device.bean.request.ListDevicesRequest;
import com.aliyun.iot.ilop.page.device.bean.response.ListDevicesResponse;

public interface IMyDeviceModel {
    void                    clearCache();
    /**
     * Returns null when nothing is cached for this request.
     */
    ListDevicesResponse     getDevcieAndGroupList(ListDevicesRequest listDevicesRequest);
    ListDevicesResponse.Device getDevice(String deviceIotId);
    PanelDevice             getPanelDevice(String deviceIotId);
    void                    removeDevice(String deviceIotId);
    /**
     * The boolean reports whether the response was accepted for storing.
     */
    boolean                 saveDevcieAndGroupList(ListDevicesRequest listDevicesRequest, ListDevicesResponse dataModel);
    void                    setPanelDevice(String deviceIotId, PanelDevice device);
    void                    updateDeviceNickName(String deviceIotId, String newNickName);
    void                    updateDeviceStatus(String deviceIotId, int status);
    void                    updateDeviceSwitchValue(String iotId, String identifier, String newSwitchValue);
}
