package com.aliyun.alink.business.devicecenter.channel.ble;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

/**
 * The callbacks and states of the device center's Bluetooth channel (BleChannelClient).
 */
public interface IBleInterface {

    enum BleChannelState {
        CONNECTED, AUTH_SUCCESSFUL, AUTH_FAILED, DISCONNECTED
    }

    /** A connected device on the channel. */
    interface IBleChannelDevice {
        String getMac();
    }

    interface IBleScanCallback {
        void onStartScan();

        void onStopScan();

        void onBLEDeviceFound(DeviceInfo deviceInfo);
    }

    interface IBleConnectionCallback {
        void onChannelStateChanged(IBleChannelDevice bleDevice, BleChannelState state);
    }

    interface IBleReceiverCallback {
        void onDataReceived(byte[] data);
    }

    interface IBleActionCallback {
        /** code 0: sent; otherwise the failure's status. */
        void onResponse(int code, byte[] data);
    }
}
