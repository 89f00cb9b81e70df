/*
 * Builds the ongoing notification, and the channel it is posted under, that RhythmService shows
 * while it runs in the foreground. Both methods use the same channel id string. On API 26 and
 * later, createChannel has to run before the notification is posted so that it has a channel to
 * appear in. buildNotification wraps the given intent so that tapping the notification opens that
 * activity.
 */
package com.aliyun.alink.linksdk.rhythm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class NotificationHelper {
    public static Notification buildNotification(Application app, @NonNull Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent but replaces
        // its extras, so the newest pk and iot id values win. FLAG_IMMUTABLE is added only on M
        // and later.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        return new NotificationCompat.Builder(app, "com.aliyun.alink.linksdk.rhythm")
                .setOngoing(true)
                .setContentText(app.getString(R.string.cloud_intelligent_rhythm))
                .setSmallIcon(R.drawable.alicloud_notification_smallicon)
                .setContentIntent(pendingIntent)
                .build();
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public static void createChannel(Application app) {
        // This id must equal the channel id given to the builder in buildNotification, or the
        // notification lands in no channel.
        NotificationChannel channel = new NotificationChannel("com.aliyun.alink.linksdk.rhythm",
                "rhythm-channel",
                NotificationManager.IMPORTANCE_HIGH);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setShowBadge(false);
        channel.enableLights(false);

        NotificationManager nm = (NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, and then the channel is simply not created.
        if (null != nm) {
            nm.createNotificationChannel(channel);
        }
    }
}
