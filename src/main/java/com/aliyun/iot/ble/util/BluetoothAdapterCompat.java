package com.aliyun.iot.ble.util;

import android.bluetooth.BluetoothAdapter;

import java.lang.reflect.Method;

/**
 * 系统API兼容类 通过反射，获取隐藏api
 */
public class BluetoothAdapterCompat {

    /**
     * Enable Bluetooth HCI snoop logging
     *
     * @param bluetoothAdapter the bluetooth adapter
     * @param enable           {@code true} to enable, {@code false} to disable
     * @return the result of the hidden call, {@code false} if it could not be invoked
     */
    public static boolean configHciSnoopLog(BluetoothAdapter bluetoothAdapter, boolean enable) {
        try {
            // getMethod throws rather than returning null when the adapter has no such method; the
            // catch below turns that into false.
            Method method = bluetoothAdapter.getClass().getMethod("configHciSnoopLog", boolean.class);
            if (null != method) {
                return (boolean) method.invoke(bluetoothAdapter, enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // False means either the call could not be made or the hidden method itself returned
        // false.
        return false;
    }
}
