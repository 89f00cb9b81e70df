/*
 * Runs an alarm as a service. A start intent carries an Alarm parcelable, and the service saves it
 * and posts a popup event when the app process is visible. It then loops an audio resource through
 * a MediaPlayer, plays a vibration pattern, and schedules its own stop after 30 seconds. starter
 * decides whether the service starts normally or in the foreground, and passes that choice through
 * the static startForeground flag, which onCreate and the stop task read. Stopping always ends in
 * onDestroy, which calls onAlarmStop to cancel the timer, stop vibration and release the player
 * and Wi-Fi lock.
 */
package com.aliyun.iot.alarm;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.component.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class AlarmService extends Service implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    public static final String TAG = "AlarmService";
    public static final String CHANNEL_DEFAULT_IMPORTANCE = "com.aliyun.iot.ilop.alarm";

    /**
     * starter builds intents with these action and extra keys, and onStartCommand matches against
     * the same strings.
     */
    public static final String ACTION_ALARM_START = "com.aliyun.iot.liop.action.ALARM_START";
    public static final String ACTION_ALARM_POPUP = "com.aliyun.iot.liop.action.ALARM_POPUP";
    public static final String ARGS_ALARM_DATA = "com.aliyun.iot.liop.args.ALARM_DATA";

    /**
     * 通知栏ID
     */
    public static final int ONGOING_NOTIFICATION_ID = 2;

    /**
     * 报警时长 30s
     */
    public static final long ALARM_DURATION = 30 * 1000;

    /**
     * Created lazily by onAlarmStart and released and nulled by onAlarmStop, so a later alarm
     * builds a fresh player.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * Static because starter sets it in the caller's context before any service instance exists.
     * It is true only when startService threw IllegalStateException and the service had to be
     * started in the foreground.
     */
    public static boolean startForeground = false;
    public WifiManager.WifiLock wifiLock;
    /**
     * Replaced on every start command. Cancelling the old timer drops any stop task still pending
     * on it.
     */
    public Timer timer;
    /**
     * Passed to playPattern as the repeat count.
     */
    public static final int numberOfTimes = 999;
    public static final Rumble.RumblePattern pattern = Rumble.makePattern().beat(382).rest(618);

    /**
     * Creates a full-mode Wi-Fi lock and holds it. onAlarmStop releases it whenever the field is
     * non-null.
     */
    private void acquireWifiLock() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "device_alarm_lock");
        wifiLock.acquire();
    }

    /**
     * The content intent wraps an empty Intent. FLAG_IMMUTABLE is set from API 23. From API 26 the
     * builder needs a channel ID, so the channel must already exist, which startForegroundService
     * ensures.
     */
    private Notification builder(Application context) {
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(context, CHANNEL_DEFAULT_IMPORTANCE)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.alicloud_notification_smallicon)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            return new Notification.Builder(context)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.alicloud_notification_smallicon)
                    .setContentIntent(pendingIntent)
                    .build();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sets the channel to minimum importance, hidden on the lock screen, with no badge, lights or
     * vibration, so the foreground notification stays as unobtrusive as possible.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(Application context) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_DEFAULT_IMPORTANCE,
                "alarm-channel", NotificationManager.IMPORTANCE_MIN);

        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setShowBadge(false);
        channel.enableLights(false);
        channel.enableVibration(false);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, and in that case no channel is registered.
        if (null != notificationManager) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Runs on the Timer's background thread. stopForeground(true) removes the notification only if
     * the service was promoted. stopSelf then leads to onDestroy and onAlarmStop.
     */
    private TimerTask createStopTask() {
        return new TimerTask() {
            @Override
            public void run() {
                if (startForeground) {
                    stopForeground(true);
                }
                stopSelf();
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A service launched with startForegroundService must call startForeground soon after it
        // starts, so promotion happens here whenever starter set the flag.
        if (startForeground) {
            startForegroundNotification();
        }
        Rumble.init(getApplicationContext());
    }

    /**
     * Looping keeps the sound going until the player is released. The partial wake lock keeps the
     * CPU awake while audio plays.
     */
    private void initializeMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setLooping(true); // 循环播放
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
    }

    /**
     * The player must be non-null before updateAudioDataSource, because that method calls
     * setDataSource without a null check. Rumble.stop ends any pattern from an earlier alarm
     * before the new one starts.
     */
    private void onAlarmStart(@NonNull Alarm alarm) {
        ALog.d(TAG, "onAlarmStart: ");
        if (mediaPlayer == null) {
            initializeMediaPlayer();
        }
        updateAudioDataSource(alarm.audio);

        Rumble.stop();
        pattern.playPattern(numberOfTimes);

        // Earlier stop tasks went with the timer replaced in onStartCommand, so only this alarm's
        // 30 s apply.
        timer.schedule(alarm.timerTask, ALARM_DURATION);
    }

    /**
     * The null checks let this run even when nothing was started, for example on destroy after a
     * start command that bailed out.
     */
    private void onAlarmStop() {
        Log.d(TAG, "onAlarmStop: ");

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        Rumble.stop();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (wifiLock != null) {
            wifiLock.release();
        }

    }

    /**
     * Any exception here is caught and ignored, so the player gets no source. Vibration and the
     * stop timer carry on regardless.
     */
    private void playDefaultAudioDataSource() {
        try {
            AssetFileDescriptor defaultFileDescriptor = getApplication().getResources().openRawResourceFd(
                    R.raw.alarm);
            mediaPlayer.setDataSource(defaultFileDescriptor.getFileDescriptor(),
                    defaultFileDescriptor.getStartOffset(),
                    defaultFileDescriptor.getDeclaredLength());
            mediaPlayer.prepareAsync();
            // MediaPlayer does not need the descriptor once setDataSource returns, so it is closed
            // immediately.
            defaultFileDescriptor.close();
        } catch (Exception ex) {
        }
    }

    /**
     * The audio string is looked up by name among the package's raw resources. For example, "bell"
     * becomes getIdentifier("bell", "raw", package). An empty name or a result of 0 falls back to
     * the bundled alarm sound.
     */
    private void updateAudioDataSource(String audio) {
        if (mediaPlayer != null) {
            // reset returns a player that may still be playing the previous alarm to the Idle
            // state, where setDataSource is accepted.
            mediaPlayer.reset();
        }

        AssetFileDescriptor assetFileDescriptor = null;
        if (!TextUtils.isEmpty(audio)) {
            int resId = getApplication().getResources().getIdentifier(
                    audio, "raw", getPackageName());
            if (resId != 0) {
                assetFileDescriptor = getApplication().getResources().openRawResourceFd(resId);
            }
        }

        if (assetFileDescriptor != null) {
            try {
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(),
                        assetFileDescriptor.getDeclaredLength());
                mediaPlayer.prepareAsync();
                assetFileDescriptor.close();

            } catch (IOException e) {
                // If the named resource cannot be used, the default sound plays instead.
                playDefaultAudioDataSource();
                ALog.e(TAG, "the file you are referencing might not exist: " + audio, e);
            }
        } else {
            playDefaultAudioDataSource();
        }
    }

    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above the channel must exist before builder creates a notification
            // that refers to it.
            createNotificationChannel(getApplication());
        }
        startForeground(ONGOING_NOTIFICATION_ID, builder(getApplication()));
    }

    @Override
    public void onDestroy() {
        onAlarmStop();
        super.onDestroy();
    }

    /**
     * startService throws IllegalStateException when the app may not start background services. In
     * that case the flag is set and startForegroundService is used instead. The flag is written
     * before each start call because onCreate reads it, though onCreate runs only if the service
     * is not already running.
     */
    public static void starter(Context context, @NonNull Alarm alarm) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, AlarmService.class);
        intent.setAction(ACTION_ALARM_START);

        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGS_ALARM_DATA, alarm);
        intent.putExtras(bundle);
        try {
            startForeground = false;
            context.startService(intent);
        } catch (IllegalStateException e) {
            ALog.w(TAG, "the app must call that service's startForeground()" +
                    " method or service'll be destroyed.");
            startForeground = true;
            ContextCompat.startForegroundService(context, intent);
        }
    }

    /**
     * Counts the app as foregrounded when its process importance is foreground or visible.
     */
    public boolean foregrounded() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without an action, and start intents without alarm data, return before any state
        // changes.
        if (intent == null || intent.getAction() == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        ALog.d(TAG, "onStartCommand: " + intent.getAction());
        if (ACTION_ALARM_START.equals(intent.getAction())) {
            if (intent.getExtras() == null || intent.getExtras().getParcelable(ARGS_ALARM_DATA) == null) {
                ALog.w(TAG, "alarm is null, just bailed");
                return super.onStartCommand(intent, flags, startId);
            }
            Alarm alarm = intent.getExtras().getParcelable(ARGS_ALARM_DATA);

            Alarm.saveInPreferences(getApplicationContext(), alarm);

            // Only a visible app receives the popup event at this point.
            if (!foregrounded()) {
                ALog.w(TAG, "app in background, dialog will show later");
            } else {
                ALog.w(TAG, "app in foreground, send a event to home activity");
                EventBus.getDefault().post(new AlarmPopupActivity.PopupEvent(alarm));
            }

            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();

            // A TimerTask can be scheduled only once, so each alarm gets a new task. onAlarmStart
            // schedules it on the new timer.
            alarm.timerTask = createStopTask();

            // Failures in starting playback or vibration are logged. The service keeps running,
            // and the stop task, if scheduled, still ends it.
            try {
                onAlarmStart(alarm);
            } catch (Exception e) {
                ALog.e(TAG, "onAlarmStart", e);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        ALog.d(TAG, "onPrepared: ");
        if (mp != null) {
            // Called when prepareAsync completes, which starts the looping playback.
            mp.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ALog.d(TAG, "onError: ");
        if (mp != null) {
            // reset returns the player to Idle. Returning false makes MediaPlayer call its
            // completion listener, and none is set here.
            mp.reset();
        }
        return false;
    }
}
