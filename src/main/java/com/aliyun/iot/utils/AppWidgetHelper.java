/*
 * Broadcasts the standard widget-update action to one of two widget providers, which are named by
 * class, so that the provider's own update code runs for each placed instance. Both public methods
 * go through update, which does nothing when the context is null or no instance of that provider
 * is placed.
 */
package com.aliyun.iot.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Asks the app's home-screen widgets (devices, scenes) to load their lists again after they changed
 * in the app: each widget placed gets the update broadcast.
 */
public class AppWidgetHelper {
    public static final String DEVICE_WIDGET_PROVIDER = "com.aliyun.iot.ilop.page.mine.appwidget.provider.DeviceWidgetProvider";
    public static final String SCENE_WIDGET_PROVIDER = "com.aliyun.iot.ilop.page.mine.appwidget.provider.SceneWidgetProvider";

    public static void updateDeviceWidgetList(Context context) {
        update(context, DEVICE_WIDGET_PROVIDER);
    }

    public static void updateSceneWidgetList(Context context) {
        update(context, SCENE_WIDGET_PROVIDER);
    }

    private static void update(Context context, String provider) {
        if (context == null) {
            return;
        }
        // The provider class name is paired with this app's own package, so the provider must
        // belong to this application.
        ComponentName component = new ComponentName(context.getPackageName(), provider);
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(component);
        if (ids == null || ids.length == 0) {
            return;
        }
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Setting the component makes the broadcast explicit, so only that provider gets it; the
        // id array tells it which instances to refresh.
        intent.setComponent(component);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }
}
