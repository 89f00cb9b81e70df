/*
 * Contract for the device side of an OTA upgrade, where each step reports through its own callback
 * using the codes declared here: read the current version, pre-check a target version, transmit
 * the package with progress, wait for the device checksum, and tell the device to start upgrading.
 */
package com.aliyun.iot.breeze.ota;

public interface IOTAChannel {
    int CODE_SUCCESS = 0;
    int CODE_ERROR = -1;
    int CODE_DEVICE_DENIED = -2;

    interface IPreCheckUpgrade {
        // code:0 成功 -1:失败  -2:设备拒绝升级
        void onCheckRes(int code, String msg);
    }

    interface IChecksumCallback {
        // code:0 成功 -1:失败
        void onResult(int code, String msg);
    }

    /**
     * onTransmitProgress reports progress during the transfer and onTransmitRes reports its final
     * code.
     */
    interface ITransmitPackCallback {
        void onTransmitRes(int code, String msg);
        void onTransmitProgress(int progress);
    }

    interface IVersionCallback{
        void onVersion(String version);
    }

    interface IUpgradeCallback{
        void onUpgradeRes(int code, String msg); // code: 0 成功  -1:失败
    }

    // 查询设备版本信息
    void getCurrentVersion(IVersionCallback callback);

    // 升级前置检测
    void preCheckUpgrade(String version, IPreCheckUpgrade callback);

    // 开始传输升级文件
    void startTransmitPackage(String fileName, String checkSum, ITransmitPackCallback callback);

    /**
     * Ends a transfer begun by startTransmitPackage.
     */
    void stopTransmitPackage();

    void startWaitDeviceChecksum(IChecksumCallback callback);

    /**
     * Ends the wait begun by startWaitDeviceChecksum.
     */
    void stopWaitDeviceChecksum();

    // 通知设备开始升级
    void startUpgrade(IUpgradeCallback cb);
}
