package com.aliyun.iot.ble;

import android.bluetooth.BluetoothDevice;

public interface IBleDeviceManager {

    void open(String deviceId, BluetoothDevice device, DeviceStateCallback callback);

    void close(String deviceId, DeviceStateCallback callback);

    interface DeviceStateCallback {
        /**
         * Delivers the new state, its stateType and the affected device.
         */
        void onDeviceStateChanged(int state, int stateType, BleDevice device);
    }
}
