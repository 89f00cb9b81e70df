package com.alibaba.ailabs.iot.gattlibrary.callback;

import android.bluetooth.BluetoothDevice;

/**
 * Told of each change of a device's GATT connection, as a BluetoothProfile.STATE_* value.
 */
public interface IBLEConnectionStateListener {
    void onBLEConnectionStateChanged(BluetoothDevice bluetoothDevice, int state);
}
