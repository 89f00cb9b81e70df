/*
 * Calls the hidden BluetoothGatt refresh method by reflection to clear the cached service list,
 * logging each attempt and returning false when the call throws or cannot be made.
 */
package com.aliyun.iot.ble.util;

import android.bluetooth.BluetoothGatt;

import java.lang.reflect.Method;

/**
 * 系统API兼容类 通过反射，获取隐藏api
 */
public class BluetoothGattCompat {

    public final static String TAG = "BluetoothGattCompat";

    /**
     * 清除 Service Cache
     */
    public static boolean refresh(BluetoothGatt gatt) {
        Log.d(TAG, "call gatt.refresh");

        try {
            // getMethod throws NoSuchMethodException when no public refresh method exists, which
            // the catch below turns into false.
            Method refresh = gatt.getClass().getMethod("refresh");
            if (null != refresh) {
                return (boolean) refresh.invoke(gatt);
            }
        } catch (Exception e) {
            Log.w(TAG, "call gatt.refresh failed.");
        }

        return false;
    }
}
