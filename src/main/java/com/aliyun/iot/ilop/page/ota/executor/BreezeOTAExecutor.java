package com.aliyun.iot.ilop.page.ota.executor;

import com.aliyun.iot.ilop.page.ota.interfaces.IOTAStatusChangeListener;

/**
 * Updates a Bluetooth (Breeze) device that is bound through the cloud: the cloud hands the firmware on to the
 * device, so it goes as a Wi-Fi device's update does.
 */
public class BreezeOTAExecutor extends WifiOTAExecutor {
    public BreezeOTAExecutor(IOTAStatusChangeListener listener) {
        super(listener);
    }
}
