package com.aliyun.iot.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.Router;

/**
 * Opens plugin pages (a device's panel, a module's page) through the router.
 */
public class PluginUnitUtils {

    public static final String KEY_IOT_ID = "iotId";
    public static final String KEY_SOURCE = "source";

    public static void OpenPluginUnit(Context context, String url, Bundle bundle) {
        Router.getInstance().toUrl(context, url, bundle);
    }

    public static void OpenPluginUnit(Activity activity, String url, int requestCode) {
        Router.getInstance().toUrlForResult(activity, url, requestCode, null);
    }

    public static void OpenPluginUnit(Activity activity, String url, int requestCode, Bundle bundle) {
        Router.getInstance().toUrlForResult(activity, url, requestCode, bundle);
    }

    /**
     * Opens the panel at url for the device, for a result; the bundle carries the device's
     * iotId and where the panel is opened from.
     */
    public static void OpenDevicePanel(Activity activity, String iotId, String url, int requestCode, Bundle bundle, String source) {
        if (activity == null || url == null) {
            return;
        }
        Bundle extras = bundle == null ? new Bundle() : bundle;
        if (iotId != null && !extras.containsKey(KEY_IOT_ID)) {
            extras.putString(KEY_IOT_ID, iotId);
        }
        if (source != null) {
            extras.putString(KEY_SOURCE, source);
        }
        Router.getInstance().toUrlForResult(activity, url, requestCode, extras);
    }
}
