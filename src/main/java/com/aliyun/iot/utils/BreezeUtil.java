package com.aliyun.iot.utils;

import android.bluetooth.BluetoothAdapter;

/**
 * Bluetooth, which the Bluetooth devices (reached over Breeze) need: whether it is on, and turning it
 * on (may block for a moment: call it off the main thread).
 */
public class BreezeUtil {

    public static boolean isEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Turns Bluetooth on; false when the phone has none or refuses. */
    public static boolean enable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        return adapter.isEnabled() || adapter.enable();
    }
}
