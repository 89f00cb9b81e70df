/*
 * Remembers a Wi-Fi password per network, keyed by the current SSID joined to the current BSSID.
 * savePwd encrypts the password with the security component's dynamic encryption and stores the
 * result in the SP config. getPwd reads that value back and decrypts it, and clearPwd overwrites
 * it with an empty value. All three depend on which network is connected when they run, so a
 * password saved on one access point is not found on another access point with the same SSID.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.framework.config.AConfigure;

public class PWDHelper {

    public static final String TAG = "PWDHelper";

    public static void clearPwd(Context context){
        try{
            AConfigure.getInstance().updateSpConfig(getSSID(context) + getWifiBSSID(context), "");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getPwd(Context context){
        try{
            String json = AConfigure.getInstance()
                    .getSpConfig(getSSID(context) + getWifiBSSID(context));

            // When nothing is stored, or the value was cleared, this returns an empty string
            // without calling the decryptor.
            if(TextUtils.isEmpty(json)){
                return "";
            }

            return SecurityGuardManager.getInstance(context).getDynamicDataEncryptComp().dynamicDecryptDDp(json);
        }catch (SecException e){
            e.printStackTrace();
        }

        return "";
    }

    public static String getSSID(Context context){
        if(context == null){
            ALog.d(TAG, "context is null");
            return "";
        }

        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (null != wifiMgr) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (null != wifiInfo) {
                String ssid = wifiInfo.getSSID();
                // only a quoted SSID is accepted; anything else yields ""
                if(ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length()-1) == '"') {
                    return ssid.substring(1, ssid.length()-1);
                }
            }
        }
        return "";
    }

    public static String getWifiBSSID(Context context){
        if(context == null){
            ALog.d(TAG, "context is null");
            return "";
        }

        String mac = "";
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (null != wifiMgr) {
            // Unlike getSSID, this value passes through unfiltered; if it is null, the callers'
            // string concatenation puts the text "null" into the key.
            mac = wifiMgr.getConnectionInfo().getBSSID();
        }
        return mac;
    }

    public static void savePwd(Context context, String pwd){
        try {
            // If encryption throws a SecException, the store is skipped, so any value saved
            // earlier for this network stays.
            String json = SecurityGuardManager.getInstance(context).getDynamicDataEncryptComp().dynamicEncryptDDp(pwd);
            AConfigure.getInstance().updateSpConfig(getSSID(context) + getWifiBSSID(context), json);
        }catch (SecException e){
            e.printStackTrace();
        }
    }
}
