package com.aliyun.iot.utils.badge;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Shows a number on the app's launcher icon through the launchers' badge broadcast (with the
 * package and launcher activity it is for). The notification, when given, is the one the number
 * belongs to; launchers that count notifications take it from there.
 */
public class IconBadgeNumManager {
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public void setIconBadgeNum(Context context, Notification notification, int num) throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        if (launcher == null) {
            throw new Exception("no launcher activity in " + context.getPackageName());
        }
        if (notification != null) {
            notification.number = num;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", num);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }
}
