/*
 * Runs the music rhythm capture thread inside a started Service that is driven by intent actions.
 * ACTION_START creates and starts a MusicRhythmThread the first time, and later only resumes
 * recording. ACTION_PAUSE stops recording but keeps the thread. The foreground and background
 * actions remove or show an ongoing notification through startForeground, which lets capture go on
 * while the app's pages are hidden. On destroy the thread is stopped and a RecordStopper event is
 * posted on RhythmSDK.eventBus, so the SDK must be initialized first.
 */
package com.aliyun.alink.linksdk.rhythm;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.aliyun.alink.linksdk.rhythm.events.RecordStopper;
import com.aliyun.alink.linksdk.rhythm.thread.MusicRhythmThread;
import com.aliyun.alink.linksdk.tools.ALog;

public class RhythmService extends Service {
    public static final String TAG = "RhythmNative";

    /**
     * These action strings are matched exactly in the switch in onStartCommand, so senders must
     * use the same values.
     */
    public static final String ACTION_START = ".rhythm.RhythmService.action.start";
    public static final String ACTION_PAUSE = ".linksdk.rhythm.RhythmService.action.pause";
    public static final String ACTION_IN_FOREGROUND = ".linksdk.rhythm.RhythmService.action.foreground";
    public static final String ACTION_IN_BACKGROUND = ".linksdk.rhythm.RhythmService.action.background";
    public static final int ONGOING_NOTIFICATION_ID = 2;
    public static final String ARGS_IN_FOREGROUND = ".linksdk.rhythm.RhythmService.args.foreground";
    public static final String ACTION_UPDATE = ".linksdk.rhythm.RhythmService.action.update";

    /**
     * Null until the first ACTION_START, and set back to null in onDestroy.
     */
    public MusicRhythmThread musicRhythmThread = null;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs through start intents.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task stops the service, and onDestroy then ends the capture thread.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ALog.d(TAG, "Service#onDestroy: ");
        if (null != musicRhythmThread) {
            // Recording is stopped before the thread is interrupted. If either call throws, a
            // failure event carrying the message is posted instead of the success event.
            try {
                musicRhythmThread.stopRecording();
                musicRhythmThread.interrupt();
                musicRhythmThread = null;
                RhythmSDK.eventBus.post(new RecordStopper(true, "Service#onDestroy"));
            } catch (Exception e) {
                ALog.e(TAG, e.getLocalizedMessage());
                RhythmSDK.eventBus.post(new RecordStopper(false, e.getLocalizedMessage()));
            }
        } else {
            // With no thread, success is still reported, so listeners learn that capture is off.
            RhythmSDK.eventBus.post(new RecordStopper(true, "can't find music rhythm thread"));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int intFlags, int flags) {
        if (null != intent && null != intent.getAction()) {
            ALog.d(TAG, "Service#onStartCommand: " + intent.getAction());
            switch (intent.getAction()) {
                case ACTION_START: {
                    // Reusing the thread avoids a second capture thread when start is sent more
                    // than once.
                    if (null == musicRhythmThread) {
                        musicRhythmThread = new MusicRhythmThread();
                        musicRhythmThread.start();
                    } else {
                        musicRhythmThread.setRecording(true);
                    }
                    // 按页面状态  启动音乐律动时， 如果是 静默律动，则启动通知
                    if (intent.getBooleanExtra(ARGS_IN_FOREGROUND, true)) {
                        stopForeground(true);
                    } else {
                        // 后台启动
                        startNotification(intent.getStringExtra(".rhythm.DummyRNActivity.pk"),
                                intent.getStringExtra(".DummyRNActivity.iot_id"));
                    }
                    // START_STICKY asks the system to recreate the service after it is killed. The
                    // intent is then null, so it reaches the final return without starting
                    // capture.
                    return START_STICKY;
                }
                case ACTION_PAUSE:
                    // pause
                    // stop music rhythm
                    if (null != musicRhythmThread) {
                        musicRhythmThread.setRecording(false);
                    }
                    // stop notification
                    stopForeground(true);
                    return START_STICKY;
                case ACTION_IN_BACKGROUND:
                    // show notification to jump back
                    startNotification(intent.getStringExtra(".rhythm.DummyRNActivity.pk"),
                            intent.getStringExtra(".DummyRNActivity.iot_id"));
                    return START_STICKY;
                case ACTION_IN_FOREGROUND:
                    stopForeground(true);
                    return START_STICKY;
                default:
                    return super.onStartCommand(intent, intFlags, flags);
            }
        }
        return super.onStartCommand(intent, intFlags, flags);
    }

    private void startNotification(@Nullable String pk, @Nullable String iotId) {
        ALog.w(TAG, "startNotification: pk:" + pk + ", iotId: " + iotId);
        // A channel must exist on O and later for the foreground notification to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.createChannel(getApplication());
        }
        Intent intent = new Intent(getApplicationContext(), DummyRNActivity.class);
        // The activity is started from a notification outside any activity task, so it needs
        // NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(".rhythm.DummyRNActivity.pk", pk);
        intent.putExtra(".DummyRNActivity.iot_id", iotId);

        Notification notification =
                NotificationHelper.buildNotification(getApplication(), intent);
        // The fixed id 2 means repeated calls update one notification instead of adding more.
        startForeground(ONGOING_NOTIFICATION_ID, notification);
    }
}
