package com.aliyun.iot.ilop.page.ota.interfaces;

import com.aliyun.iot.bean.OTADeviceSimpleInfo;

/**
 * The firmware download page of a Bluetooth device and its presenter.
 */
public interface IOTADownContract {
    interface view {
        void startDown();

        void downSuccess();

        void downFail();
    }

    interface present {
        void getGuideInfo(OTADeviceSimpleInfo info);

        void startDown(OTADeviceSimpleInfo info);
    }
}
