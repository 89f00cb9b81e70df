/*
 * Holds one BluetoothDevice for subclasses and gives its address, or null when no device is held.
 */
package com.alibaba.ailabs.iot.aisbase.spec;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth device the SDK found, under its address.
 */
public class BluetoothDeviceWrapper {
    protected BluetoothDevice mBluetoothDevice;

    public BluetoothDeviceWrapper(BluetoothDevice bluetoothDevice) {
        this.mBluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    public String getAddress() {
        // A null device gives a null address instead of throwing.
        return mBluetoothDevice == null ? null : mBluetoothDevice.getAddress();
    }
}
