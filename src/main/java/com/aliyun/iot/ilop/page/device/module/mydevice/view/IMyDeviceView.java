/*
 * Screen callbacks: the notifier pushes per-device status and property values, and the event
 * manager requests full list reloads.
 */
package com.aliyun.iot.ilop.page.device.module.mydevice.view;

import com.aliyun.iot.ilop.page.device.module.base.IBaseView;

public interface IMyDeviceView extends IBaseView {
    void refreshDeviceList();
    void refreshDeviceStatus(String iotId, int status);
    void refreshDeviceSwitchValue(String iotId, String identifier, int value);
    void refreshSceneList();
    void refreshRedDot(boolean visible);
}
