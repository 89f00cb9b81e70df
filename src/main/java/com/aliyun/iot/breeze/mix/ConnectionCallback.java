package com.aliyun.iot.breeze.mix;

/**
 * Told of the connection states of a device being opened or closed (BluetoothProfile.STATE_*), with
 * the device once there is one.
 */
public interface ConnectionCallback {
    void onConnectionStateChange(MixBleDevice device, int state, int status);
}
