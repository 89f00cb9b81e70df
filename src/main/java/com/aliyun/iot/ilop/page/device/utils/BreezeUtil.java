/*
 * Bluetooth helpers: static adapter checks that treat a device with no adapter as disabled, plus
 * runtime permission checks and requests made through a lazily created shared instance.
 */
package com.aliyun.iot.ilop.page.device.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

public class BreezeUtil {

    /**
     * Holder class: INSTANCE is created the first time getInstance touches Singleton.
     */
    public static class Singleton {
        public static final BreezeUtil INSTANCE = new BreezeUtil();
    }

    public static BreezeUtil getInstance() {
        return Singleton.INSTANCE;
    }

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

        // enable() is called only when the adapter is off. Its result says whether switching on
        // was started, not that Bluetooth is already on.
        if (!bluetoothAdapter.isEnabled()) {
            return bluetoothAdapter.enable();
        } else {
            return true;
        }
    }

    /**
     * 添加权限
     */
    public void addCheckBreezePer(final Activity activity,  final String[] permissions, final int reqCode) {
        // The outcome arrives later in the activity's permission-result callback, tagged with
        // reqCode.
        ActivityCompat.requestPermissions(activity, permissions, reqCode);
    }

    /**
     * 检查权限
     */
    public boolean checkBreezePer(final Context context, final String[] permissions) {
        // Having no permissions to check counts as granted.
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        for (String permission : permissions) {
            // Both checks must grant every permission. The first failure returns false.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                    || PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
