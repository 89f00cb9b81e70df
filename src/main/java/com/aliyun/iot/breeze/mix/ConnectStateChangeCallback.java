package com.aliyun.iot.breeze.mix;

/**
 * Told of each later change of an opened device's connection (BluetoothProfile.STATE_*).
 */
public interface ConnectStateChangeCallback {
    void onConnectionStateChange(int status, int newState);
}
