package com.alibaba.ailabs.iot.bluetoothlesdk;

import android.bluetooth.BluetoothDevice;

/**
 * A smart speaker found over Bluetooth, with the MAC address of its Wi-Fi interface (the one the
 * speaker has on the network it is provisioned to).
 */
public class SmartSpeakerBLEDevice extends GenieBLEDevice {
    private final String mWifiMacAddress;

    public SmartSpeakerBLEDevice(BluetoothDevice bluetoothDevice, String wifiMacAddress) {
        super(bluetoothDevice);
        this.mWifiMacAddress = wifiMacAddress;
    }

    public String getWifiMacAddress() {
        return mWifiMacAddress;
    }
}
