package com.aliyun.iot.ilop.page.device.device;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.page.device.bean.DeviceData;
import com.aliyun.iot.ilop.page.device.home.event.DeviceCenterMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The devices the home's lists show, by iotId, with the local state kept for them. While a list is on
 * screen, the Bluetooth devices among them (which report no status of their own to the cloud while no
 * phone is near) are checked in a loop: each one's status is asked for, and a change is posted as a
 * DeviceCenterMessage (type 1) for the lists.
 */
public class DeviceDataCenter {
    public static final String TAG = "DeviceDataCenter";
    public static final String NET_TYPE_BLE = "NET_BT";
    public static final long LOOP_CHECK_INTERVAL = 10000L;

    private static final DeviceDataCenter INSTANCE = new DeviceDataCenter();

    public final Map<String, DeviceData> devices = new LinkedHashMap<>();
    public boolean loopChecking;
    private final Handler loopHandler = new Handler(Looper.getMainLooper());

    private final Runnable loopCheck = new Runnable() {
        @Override
        public void run() {
            if (!loopChecking) {
                return;
            }
            checkBleOnline();
            loopHandler.postDelayed(this, LOOP_CHECK_INTERVAL);
        }
    };

    public static DeviceDataCenter getDeviceDataCenter() {
        return INSTANCE;
    }

    public synchronized void addDevices(List<DeviceData> list) {
        if (list == null) {
            return;
        }
        for (DeviceData data : list) {
            if (data != null && data.getIotId() != null) {
                devices.put(data.getIotId(), data);
            }
        }
    }

    public synchronized DeviceData getDevice(String iotId) {
        return iotId == null ? null : devices.get(iotId);
    }

    /**
     * Sign-out: no device is kept.
     */
    public synchronized void clearAllDevice() {
        devices.clear();
        stopLoopCheck();
    }

    public void startLoopCheckBleOnlie() {
        if (loopChecking) {
            return;
        }
        loopChecking = true;
        // a check still pending from before a stop is dropped, so only one loop runs
        loopHandler.removeCallbacks(loopCheck);
        loopHandler.post(loopCheck);
    }

    public void stopLoopCheck() {
        loopChecking = false;
    }

    private void checkBleOnline() {
        List<DeviceData> bleDevices = new ArrayList<>();
        synchronized (this) {
            for (DeviceData data : devices.values()) {
                if (NET_TYPE_BLE.equals(data.getNetType())) {
                    bleDevices.add(data);
                }
            }
        }
        for (final DeviceData data : bleDevices) {
            IoTRequest request = new IoTRequestBuilder()
                    .setPath("/thing/status/get")
                    .setApiVersion("1.0.0")
                    .setAuthType("iotAuth")
                    .addParam("iotId", data.getIotId())
                    .build();
            new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest ioTRequest, Exception e) {
                    ALog.d(TAG, "status of " + data.getIotId() + " not asked: " + e);
                }

                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                    if (ioTResponse.getCode() != 200 || ioTResponse.getData() == null) {
                        return;
                    }
                    JSONObject answer = JSON.parseObject(String.valueOf(ioTResponse.getData()));
                    if (answer == null || answer.getInteger("value") == null) {
                        return;
                    }
                    int status = answer.getIntValue("value");
                    if (status != data.getStatus()) {
                        // the lists' presenters update their rows (this one among them) from the change
                        DeviceData changed = new DeviceData(data);
                        changed.status = status;
                        final DeviceCenterMessage message = new DeviceCenterMessage(1, changed);
                        ThreadPool.MainThreadHandler.getInstance().post(() -> EventBus.getDefault().post(message));
                    }
                }
            });
        }
    }
}
