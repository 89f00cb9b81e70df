package com.aliyun.iot.aep.sdk.apiclient.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.aliyun.iot.ilop.ILog;

/**
 * The API gateway's identity of the app: its app key, kept in the security store under the
 * security index (the auth code); where the store has none, the one the manifest's meta-data keeps
 * under "appKey".
 */
public class APIGatewayHttpAdapterImpl {
    public static final String TAG = "APIGatewayHttpAdapterImpl";

    /** @return the app key, or null when neither the store nor the manifest has one */
    public static String getAppKey(Context context, String securityIndex) {
        try {
            String appKey = SecurityGuardManager.getInstance(context).getStaticDataStoreComp().getAppKeyByIndex(0, securityIndex);
            if (appKey != null && !appKey.isEmpty()) {
                return appKey;
            }
        } catch (SecException e) {
            ILog.w(TAG, "no app key in the security store: " + e.getMessage());
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object appKey = info.metaData == null ? null : info.metaData.get("appKey");
            return appKey == null ? null : String.valueOf(appKey);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
