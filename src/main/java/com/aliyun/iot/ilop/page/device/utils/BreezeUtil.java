package com.aliyun.iot.ilop.page.device.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import androidx.core.app.ActivityCompat;

import unnamed.AppPermissionChecker;
import unnamed.SelfPermissionChecker;

public class BreezeUtil {

    public static class Singleton {
        public static final BreezeUtil INSTANCE = new BreezeUtil();
    }

    public static BreezeUtil getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * False when the device has no Bluetooth adapter.
     */
    public static boolean isEnable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    public static boolean enable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            // Returns whether turning the adapter on was started, not whether it is on yet.
            // Already on counts as true.
            return bluetoothAdapter.enable();
        } else {
            return true;
        }
    }

    /**
     * 添加权限
     */
    public void addCheckBreezePer(final Activity activity,  final String[] permissions, final int reqCode) {
        // The outcome arrives in the activity's permission-result callback tagged with reqCode.
        ActivityCompat.requestPermissions(activity, permissions, reqCode);
    }

    /**
     * 检查权限
     */
    public boolean checkBreezePer(final Context context, final String[] permissions) {
        // A null or empty list counts as granted.
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        for (String permission : permissions) {
            // Both checks must report 0, meaning granted, for every permission. The first failure
            // returns false.
            if (SelfPermissionChecker.checkSelfPermission(context, permission) != 0
                    || AppPermissionChecker.checkPermission(context, permission) != 0) {
                return false;
            }
        }
        return true;
    }

}
