package com.aliyun.iot.breeze.ota.api;

/**
 * Firmware updates of a Breeze device over BLE (LinkOTABusiness): ask the cloud for a new version,
 * send the firmware to the device, and hear of versions the cloud pushes.
 */
public interface ILinkOTABusiness {

    /** An error or progress note; code 0 is success, the data is what the step reports. */
    interface IOtaError {
        int getCode();

        Object getData();
    }

    interface IOtaListener {
        void onNotification(int type, IOtaError error);
    }

    interface IOtaPushListener {
        void onNewVersion(String version, String description);
    }

    interface IInquiryNewVersionCallback {
        void onResult(boolean success, String errorMessage, String result);
    }

    interface IDeviceVersionCallback {
        void onResult(String version, IOtaError error);
    }

    void init();

    void deInit();

    void inquiryNewVersion(String uuid, IInquiryNewVersionCallback callback);

    void startUpgrade(String uuid, boolean alcsOta, String type, IOtaListener listener);

    void stopUpgrade();

    void registerOtaPushListener(IOtaPushListener listener);

    void unRegisterOtaPushListener(IOtaPushListener listener);

    void getVersionFromDevice(IDeviceVersionCallback callback);
}
