package com.aliyun.iot.ilop.page.ota.interfaces;

import com.aliyun.iot.ilop.page.ota.business.listener.IOTAQueryStatusCallback;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAStartUpgradeCallback;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAStopUpgradeCallback;

/**
 * Updates the firmware of one kind of device (Wi-Fi through the cloud, Bluetooth, mesh); it tells its status
 * listener how the update goes.
 */
public interface IOTAExecutor {
    void queryOTAStatus(String iotId, String extra, IOTAQueryStatusCallback callback);

    void startUpgrade(String iotId, IOTAStartUpgradeCallback callback);

    void stopUpgrade(String iotId, String extra, IOTAStopUpgradeCallback callback);

    void destroy();
}
