package com.aliyun.iot.utils;

/**
 * What the phone can do for devices near it: Bluetooth being on (for Bluetooth devices and their
 * firmware updates).
 */
public class DeviceNearCompetenceUtils {

    public static boolean checkBlue() {
        return BreezeUtil.isEnable();
    }
}
