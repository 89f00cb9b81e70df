/*
 * Reports whether the app holds a permission by comparing ContextCompat's self-check result with
 * PERMISSION_GRANTED.
 */
package com.aliyun.iot.breeze.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtil {
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
