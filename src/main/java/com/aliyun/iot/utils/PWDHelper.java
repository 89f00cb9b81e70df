/*
 * Stores and restores Wi-Fi passwords keyed by SSID. savePwd encrypts a password with the
 * SecurityGuard dynamic data component and keeps the ciphertext in AConfigure under the SSID;
 * getPwd reads it back and decrypts it. clearPwd overwrites the stored value with "". getSSID
 * supplies the key by taking the connected network's SSID without its surrounding double quotes.
 */
package com.aliyun.iot.utils;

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


    /**
     * 清除Pwd
     */
    public static void clearPwd(Context context, String ssid) {
        try {
            ALog.d(TAG, "clearPwd ssid:" + ssid);
            // Storing "" makes a later getPwd for this SSID return "", so no separate delete is
            // needed.
            AConfigure.getInstance().updateSpConfig(ssid, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取保存的WiFi密码
     */
    public static String getPwd( Context context, String ssid ) {
        try {
            String spwd = AConfigure.getInstance().getSpConfig(ssid);
            String password;
            ALog.d(TAG, "key  ssid->" + ssid);
            ALog.d(TAG, "spwd->" + spwd);
            // A missing or cleared entry returns "" without calling the decryption component.
            if (TextUtils.isEmpty(spwd)) {
                return "";
            }
            SecurityGuardManager.setSilentMode(true);
            // A SecException falls to the catch and gives ""; an empty or null decryption result
            // is returned as it is.
            password = SecurityGuardManager.getInstance(context).getDynamicDataEncryptComp().dynamicDecryptDDp(spwd);
            if(TextUtils.isEmpty(password)){
                ALog.d(TAG, "returen password->null");
            } else {
                ALog.d(TAG, "returen password size->" + password.length());
            }
            return password;
        } catch (SecException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取SSID
     * 当在未连接网络或SSID未带引号时，返回"";
     *
     * @param context
     */
    public static String getSSID(Context context) {
        if( context == null) {
            ALog.d(TAG, "context is null");
            return "";
        }
        WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wManager != null) {
            WifiInfo wInfo = wManager.getConnectionInfo();
            if (wInfo != null) {
                String ssidRet = wInfo.getSSID();
                // Only a quoted name longer than two characters is unwrapped, for example
                // "\"Home\"" becomes Home; an unquoted value, or just the two quotes, gives "".
                if (ssidRet.length() > 2 && ssidRet.charAt(0) == '"' && ssidRet.charAt(ssidRet.length() - 1) == '"') {
                    return ssidRet.substring(1, ssidRet.length() - 1);
                }
            }
        }
        return "";
    }

    /**
     * 保存Pwd
     *
     * @param pwd
     */
    public static void savePwd(Context context, String pwd, String ssid) {
        try {
            SecurityGuardManager.setSilentMode(true);
            String spwd = SecurityGuardManager.getInstance(context).getDynamicDataEncryptComp().dynamicEncryptDDp(pwd);
            ALog.d(TAG, "save pawd ssid:" + ssid + " spwd->" + spwd);
            AConfigure.getInstance().updateSpConfig(ssid, spwd);
        } catch (SecException e) {
            e.printStackTrace();
            // If encryption fails, "" is stored instead, so a later getPwd returns "" rather than
            // an older password for this SSID.
            AConfigure.getInstance().updateSpConfig(ssid, "");
        }
    }
}
