package com.aliyun.iot.ble;

import android.bluetooth.BluetoothDevice;

public interface IBleDeviceManager {

    void open(String deviceId, BluetoothDevice device, DeviceStateCallback callback);

    void close(String deviceId, DeviceStateCallback callback);

    interface DeviceStateCallback {
        /**
         * Delivers the GATT status, the new state and the affected device.
         */
        void onDeviceStateChanged(int status, int state, BleDevice device);
    }
}
