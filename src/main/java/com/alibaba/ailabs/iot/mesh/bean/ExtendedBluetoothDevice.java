package com.alibaba.ailabs.iot.mesh.bean;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

/**
 * A mesh device seen in a scan, with the scan's result.
 */
public class ExtendedBluetoothDevice {
    private final ScanResult scanResult;

    public ExtendedBluetoothDevice(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public BluetoothDevice getDevice() {
        return scanResult.getDevice();
    }

    public String getAddress() {
        return scanResult.getDevice().getAddress();
    }
}
