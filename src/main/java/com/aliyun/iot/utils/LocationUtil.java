/*
 * Reports whether any location provider is on and whether runtime permissions are held. Each check
 * is a plain yes or no read that never prompts the user.
 */
package com.aliyun.iot.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Whether location is switched on and the app may use it, and other permissions.
 */
public class LocationUtil {

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // Either the GPS or the network provider is enough, so a phone with only network location
        // on still counts as enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The coarse permission alone is enough to pass.
     */
    public static boolean checkLocationCompetence(Context context) {
        return checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean checkPermission(Context context, String permission) {
        // A null permission name counts as not granted and is never passed on.
        return permission != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
