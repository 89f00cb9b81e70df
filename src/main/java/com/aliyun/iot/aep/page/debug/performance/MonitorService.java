/*
 * Background service that waits 30 minutes after each start, then sends SetProfilerOptions with
 * Count 0 to every given device whose status is 1. It then sets the log upload level to 100 and
 * saves device_log_start as false. The device list arrives in the start intent from
 * MonitorActivity. Each new start cancels the pending timer and schedules a new one, and onDestroy
 * cancels it, so a stopped service sends nothing. The interval is read from shared preferences
 * when the timer fires, not when the service starts.
 */
package com.aliyun.iot.aep.page.debug.performance;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.ILog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MonitorService extends Service {
    /**
     * Replaced on each start command and read by the timer task when it runs.
     */
    public ArrayList<? extends ParcelableData> list = new ArrayList<ParcelableData>();
    public Timer timer = new Timer();
    public String TAG = "MonitorService";

    @Override
    public ComponentName startService(Intent service) {
        return super.startService(service);
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here discards the pending 30-minute task.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns a plain Binder with no methods; MonitorActivity controls the service only
        // through start and stop intents.
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the current list and timer untouched.
        if (intent != null) {
            list = intent.getParcelableArrayListExtra("deviceList");
            if (timer != null) {
                // A cancelled Timer cannot schedule again, so a new one is created each time.
                timer.cancel();
            }
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                    // Defaults to 1 when the activity never saved an interval.
                    int Interval = sharedPreferences.getInt("interval", 1);
                    for (ParcelableData data : list) {
                        if (data.getStatus() == 1) {
                            Map args = new HashMap<String, Object>();
                            args.put("Count", 0);
                            args.put("Interval", Interval);
                            args.put("ProfileTarget", "propSet");
                            ProfilerOptionsBean optionsBean = new ProfilerOptionsBean(data.getIotId(), "SetProfilerOptions", args);
                            PanelDevice panelDevice = new PanelDevice(data.getIotId());
                            panelDevice.invokeService(JSON.toJSONString(optionsBean), new IPanelCallback() {
                                @Override
                                public void onComplete(boolean b, Object o) {
                                    ILog.e(TAG, o.toString());
                                }
                            }, new PanelMethodExtraData(TmpEnum.ChannelStrategy.CLOUD_CHANNEL_ONLY));
                        }
                    }
                    // The service keeps running after the reset; only the upload level and the
                    // saved flag change.
                    ALog.setUploadLevel((byte) 100);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("device_log_start", false);
                    editor.commit();
                }
            };
            // 30 分钟后停止设备日志采集
            timer.schedule(task, 1800000L);
        }
        return super.onStartCommand(intent, flags, startId);
    }


}
