/*
 * Reports whether Bluetooth is on: true only when a default adapter exists and its state is
 * STATE_ON, so no adapter or a turning-on state gives false.
 */
package com.aliyun.iot.ilop.module.utils;

import android.bluetooth.BluetoothAdapter;

public class DeviceNearCompetenceUtils {

    /**
     * 判断蓝牙是否开启
     */
    public static boolean isBluetoothTurnedOn() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            int state = bluetoothAdapter.getState();
            if (state == BluetoothAdapter.STATE_ON) {
                return true;
            }
        }
        return false;
    }
}
