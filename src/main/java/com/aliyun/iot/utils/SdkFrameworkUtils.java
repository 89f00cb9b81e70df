package com.aliyun.iot.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;

/**
 * The app's key and auth code as the framework was set up with them.
 */
public class SdkFrameworkUtils {

    public static final String META_APP_KEY = "com.aliyun.iot.appKey";

    /**
     * The key the credential manager was set up with, else the manifest's meta-data, else "".
     */
    public static String getAppKey() {
        String key = IoTCredentialManageImpl.getAppKey();
        if (!TextUtils.isEmpty(key)) {
            return key;
        }
        AApplication application = AApplication.getInstance();
        if (application == null) {
            return "";
        }
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(META_APP_KEY) != null) {
                return String.valueOf(info.metaData.get(META_APP_KEY));
            }
        } catch (Exception ignored) {
            // no meta-data
        }
        return "";
    }

    public static String getAuthCode() {
        String authCode = GlobalConfig.getInstance().getAuthCode();
        return authCode == null ? "" : authCode;
    }
}
