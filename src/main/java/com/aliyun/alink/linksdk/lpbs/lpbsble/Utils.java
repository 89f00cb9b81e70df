/*
 * String helpers for BLE devices: one turns a 12-character device name into a colon-separated
 * upper-case MAC, the other turns a hex string into bytes.
 */
package com.aliyun.alink.linksdk.lpbs.lpbsble;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;

public class Utils {
    public static String TAG = "[LE-]";
    public static String LPBS_BLE_PLUGINID = "com.aliyun.alink.linksdk.lpbs.lpbsble";
    public static String getMacFromDeviceNameForBleDevice(String deviceName){
        if(TextUtils.isEmpty(deviceName)){
            return null;
        }
        int deviceNameLen = deviceName.length();
        if(deviceNameLen != 12){
            ALog.w(TAG,"invalid ble deviceName");
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        // Appends a colon after each character pair except the last, since i+1 equals 11 only when
        // i is 10, so "a1b2c3d4e5f6" becomes "A1:B2:C3:D4:E5:F6".
        for(int i = 0; i < deviceNameLen; i+=2){
            buffer.append(deviceName.charAt(i));
            buffer.append(deviceName.charAt(i+1));
            if(i+1 != deviceNameLen-1) {
                buffer.append(":");
            }
        }
        return buffer.toString().toUpperCase();
    }

    /**
     * Reads two hex digits per byte, high nibble first, so "0aff" gives {0x0A, (byte)0xFF}; an
     * odd-length string throws at charAt(i+1).
     */
    public static byte[] toByteArray(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i+1), 16));
        }
        return data;
    }
}
