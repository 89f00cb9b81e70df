package com.aliyun.iot.ilop.page.ota.interfaces;

import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.ilop.page.ota.handler.OTAListActivityHandler;

import java.util.List;

/**
 * Finds the Bluetooth devices that have an update offline, then has the list reloaded.
 */
public interface IOtaPresenter {
    void getOtaList(OTAListActivityHandler handler);

    List<OTADeviceSimpleInfo> getOtaOffLineList();
}
