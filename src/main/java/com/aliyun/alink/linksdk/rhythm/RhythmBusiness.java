/*
 * Drives a music-rhythm lighting session as a process-wide singleton: start resolves the target
 * device or group, has DeviceModelBusiness initialise its panel, starts the Visualizer and then
 * launches RhythmService. When the app is in the background, that launch uses a foreground-service
 * start. Completion and result events arriving on the shared EventBus are handled here.
 * RecordStarter and RecordStopper complete the callbacks held in soft references and update the
 * sticky StateEvent. Each RecordResult is copied into one shared FrequencyEvent, reposted on the
 * bus at a throttled rate and, on rhythmic taps, pushed to a device controller. Device property
 * notifications that report a switch key as 0 stop the session, and onStop undoes the bus,
 * lifecycle and panel registrations made during start.
 */
package com.aliyun.alink.linksdk.rhythm;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.rhythm.bean.AlgorithmStrategyData;
import com.aliyun.alink.linksdk.rhythm.bean.BoneStartData;
import com.aliyun.alink.linksdk.rhythm.bean.ControlStrategyData;
import com.aliyun.alink.linksdk.rhythm.controller.GroupDeviceController;
import com.aliyun.alink.linksdk.rhythm.controller.SingleDeviceController;
import com.aliyun.alink.linksdk.rhythm.events.FrequencyEvent;
import com.aliyun.alink.linksdk.rhythm.events.RecordResult;
import com.aliyun.alink.linksdk.rhythm.events.RecordStarter;
import com.aliyun.alink.linksdk.rhythm.events.RecordStopper;
import com.aliyun.alink.linksdk.rhythm.events.StateEvent;
import com.aliyun.alink.linksdk.rhythm.listener.GroupDeviceInitCallBack;
import com.aliyun.alink.linksdk.rhythm.listener.IDeviceController;
import com.aliyun.alink.linksdk.rhythm.listener.IRhythmCallback;
import com.aliyun.alink.linksdk.rhythm.listener.ServiceCallBack;
import com.aliyun.alink.linksdk.rhythm.model.DeviceModelBusiness;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelGroupEventCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.visualizer.Visualizer;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class RhythmBusiness implements LifecycleObserver {
    /**
     * Holds at most 20 entries mapping an iotId to its pk; it is read when building service
     * intents, and a miss is logged but the intent is still sent with a null pk.
     */
    public static final LruCache<String, String> CACHED_PKs = new LruCache<>(20);
    public static String DEBUG_TAG = "RhythmSDK";

    /**
     * Property names that onNotify checks in this order; the first one present whose value is 0,
     * or which has no value, stops the session.
     */
    public static final String[] switchKeySet = {
            "powerstate1",
            "powerstate2",
            "powerstate3",
            "WorkSwitch",
            "PowerSwitch",
            "LightSwitch"
    };

    /**
     * Shared state object that is posted sticky on construction and after each start or stop
     * outcome. start writes its iotId and groupId, and onNotify and the service intents read them
     * back.
     */
    public final StateEvent mCurrentState = new StateEvent();
    @SuppressLint("StaticFieldLeak")
    public static volatile RhythmBusiness sInstance;
    public Context mContext;
    public IDeviceController controller;
    public ControlStrategyData controlStrategy;
    public ServiceCallBack callback;

    /**
     * channelStrategy, frequencyNumber and frequencyNotifyInterval are overwritten from
     * BoneStartData on every start; the defaults only apply before the first start.
     */
    public int channelStrategy = 1;
    public SingleDeviceController singleDeviceController = new SingleDeviceController();
    public GroupDeviceController groupDeviceController;
    public AtomicBoolean isAppForegrounded = new AtomicBoolean(true);
    /**
     * Soft references let the start and stop callbacks be reclaimed. The event handlers check
     * get() for null before each call and clear the reference once an outcome is delivered.
     */
    public SoftReference<IRhythmCallback> hacky_StarterReference = null;
    public SoftReference<IRhythmCallback> hacky_StopperReference = null;
    /**
     * Guards startInternally and onStop, so bus and lifecycle registration happen once per
     * start/stop cycle.
     */
    public boolean isRegis = false;
    public int frequencyNumber = 60;
    /**
     * Time in milliseconds of the last FrequencyEvent post; used to throttle non-tap results
     * against frequencyNotifyInterval.
     */
    public long nextFrequencyNotify = 0L;
    public long frequencyNotifyInterval = 100L;
    /**
     * One instance reused for every result, so subscribers receive the same object mutated between
     * posts.
     */
    public final FrequencyEvent frequencyEvent = new FrequencyEvent();
    public AlgorithmStrategyData mAlgorithmStrategy = null;
    public IPanelEventCallback eventCallback = null;
    public IPanelGroupEventCallback groupEventCallback = null;
    public boolean isPm = false;

    /**
     * The context is used only when the instance is first created; later calls ignore the
     * argument.
     */
    public static RhythmBusiness getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RhythmBusiness.class) {
                if (sInstance == null) {
                    sInstance = new RhythmBusiness(context);
                }
            }
        }
        return sInstance;
    }

    public RhythmBusiness(Context context) {
        mContext = context;
        // Posting sticky means subscribers registered later still receive the current state at
        // once.
        RhythmSDK.eventBus.postSticky(mCurrentState);
    }

    private void onDestroy() {
        ALog.w(DEBUG_TAG, "onDestroy: ");
        if (RhythmSDK.mVisualizer != null) {
            RhythmSDK.mVisualizer.uninit();
        }
    }

    /**
     * Filters panel notifications down to property reports for the device in mCurrentState and,
     * when a groupId is set, for that group. It then stops the session if any switch key reports
     * 0.
     */
    private void onNotify(String iotId, String topic, Object data) {
        if (!"/app/down/thing/properties".equals(topic)) {
            return;
        }
        if (!Objects.equals(mCurrentState.iotId, iotId)) {
            return;
        }

        try {
            // Any exception from parsing, a payload that is not a JSON object or a missing items
            // object is caught below and only logged.
            String sdata = data.toString();
            com.alibaba.fastjson.JSONObject full = (com.alibaba.fastjson.JSONObject) JSON.parse(sdata);
            if (!TextUtils.isEmpty(mCurrentState.groupId)) {
                if (!Objects.equals(mCurrentState.groupId, full.get("groupId"))) {
                    return;
                }
            }

            com.alibaba.fastjson.JSONObject items = full.getJSONObject("items");
            String k = "";
            int switchValue = 1;
            // Example: items {"powerstate1":{"value":1},"LightSwitch":{"value":0}} leaves
            // switchValue 1 after powerstate1, then LightSwitch sets it to 0 and breaks, so k is
            // LightSwitch and the session stops. With no switch key present, switchValue stays 1
            // and nothing happens.
            for (String key : switchKeySet) {
                if (items.containsKey(key)) {
                    com.alibaba.fastjson.JSONObject v = items.getJSONObject(key);
                    if (v.containsKey("value")) {
                        switchValue = v.getIntValue("value");
                    } else {
                        switchValue = 0;
                    }
                    if (switchValue == 0) {
                        k = key;
                        break;
                    }
                }
            }
            if (switchValue == 1) {
                return;
            }
            ALog.w(DEBUG_TAG, "STOP rhythm because " + k + "'s value is 0");

            // A rhythmState of 0 means a stop is under way or done, so a repeated off report does
            // not send a second stopService.
            if (mCurrentState.rhythmState == 0) {
                ALog.w(DEBUG_TAG, "onNotify(): stopping or already stop");
                return;
            }

            stop(new IRhythmCallback() {
                @Override
                public void onFailure(String errorMsg) {
                    ALog.e(DEBUG_TAG, "onNotify()", errorMsg);
                }

                @Override
                public void onSuccess(JSONObject output) {
                    ALog.d(DEBUG_TAG, String.format("onNotify(): %s", output.toString()));
                }
            });
        } catch (Exception e) {
            ALog.e(DEBUG_TAG, "onNotify()", e.getMessage());
        }
    }

    /**
     * Tears down everything a start set up: bus and lifecycle registrations first, then group
     * event subscriptions and sequence data, then the single panel. Clearing both event callbacks
     * makes the next start build fresh ones.
     */
    private synchronized void onStop() {
        if (isRegis) {
            if (RhythmSDK.eventBus.isRegistered(this)) {
                RhythmSDK.eventBus.unregister(this);
            }
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
            isRegis = false;
        }

        if (DeviceModelBusiness.getInstance().panelGroup != null) {
            DeviceModelBusiness.getInstance().panelGroup.unsubAllEvents(null, null);
        }
        if (controlStrategy != null && "groupDevice".equals(controlStrategy.controlStrategyType)) {
            destroyGroupData();
        }

        if (DeviceModelBusiness.getInstance().panelDevice != null) {
            DeviceModelBusiness.getInstance().panelDevice.subAllEvents(null, null);
            DeviceModelBusiness.getInstance().panelDevice.uninit();
        }
        eventCallback = null;
        groupEventCallback = null;
        try {
            // Visualizer failures are logged rather than thrown, so the state cleanup above is not
            // undone.
            RhythmSDK.mVisualizer.stop();
        } catch (Exception e) {
            ALog.e(DEBUG_TAG, "stop()", e.getMessage());
        }
    }

    /**
     * 开启Service
     */
    private synchronized void startInternally() {
        // 首次、onStop
        if (!isRegis) {
            // Set before the registrations so a second start that arrives before onStop skips
            // them.
            isRegis = true;
            // must run on ui thread
            ThreadTools.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Registers for process ON_START/ON_STOP, which keep isAppForegrounded up to
                    // date for the check below.
                    ProcessLifecycleOwner.get().getLifecycle().addObserver(RhythmBusiness.this);
                }
            });

            if (!RhythmSDK.eventBus.isRegistered(this)) {
                RhythmSDK.eventBus.register(this);
            } else {
                ALog.w(DEBUG_TAG, "eventBus isRegistered");
            }
        }
        String iotId = mCurrentState.iotId;
        // The pk is needed only for the background extras below.
        String pk = iotId == null ? null : CACHED_PKs.get(iotId);
        if (pk == null) {
            ALog.e(DEBUG_TAG, "missing pk, iotId: " + iotId);
        }

        Intent i = new Intent(mContext, RhythmService.class);
        i.setAction(".rhythm.RhythmService.action.start");
        i.putExtra(".linksdk.rhythm.RhythmService.args.foreground", isAppForegrounded.get());
        // Background apps on Android O and later may not start plain services, so that case uses
        // startForegroundService and passes the iot id and pk. When the app is in the foreground,
        // startService is enough.
        if (isAppForegrounded.get()) {
            mContext.startService(i);
        } else {
            i.putExtra(".DummyRNActivity.iot_id", iotId);
            i.putExtra(".rhythm.DummyRNActivity.pk", pk);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(i);
            } else {
                mContext.startService(i);
            }
        }
    }

    private void tryToStart() {
        tryToStart(null);
    }

    /**
     * Completes the panel-init step of start. initPcm runs first on every path, including error
     * and isPm. An error reports failure and posts state 0. isPm reports success with result
     * "isPm" and posts state 2 without launching the service. Otherwise the service is started.
     */
    private synchronized void tryToStart(@Nullable String error) {
        initPcm();
        if (error != null) {
            if (hacky_StarterReference != null && hacky_StarterReference.get() != null) {
                hacky_StarterReference.get().onFailure(error);
            }
            RhythmSDK.eventBus.postSticky(mCurrentState.apply(0, error));
            return;
        }

        if (isPm) {
            if (hacky_StarterReference != null && hacky_StarterReference.get() != null) {
                hacky_StarterReference.get().onSuccess(objectToJson("isPm"));
            }
            RhythmSDK.eventBus.postSticky(mCurrentState.apply(2));
            return;
        }

        startInternally();
    }

    /**
     * Hands the stored ServiceCallBack to DeviceModelBusiness and starts the Visualizer with
     * frequencyNumber bands, 60 unless start supplied another value.
     */
    private void initPcm() {
        DeviceModelBusiness.getInstance().setServiceCallBack(callback);

        Visualizer.StartParam options = new Visualizer.StartParam();
        options.frequenceLength = frequencyNumber;
        RhythmSDK.mVisualizer.start(options);
    }

    /**
     * Only a deviceEffect strategy changes the event; its effect value and the result's shinning
     * duration are passed to frequencyEvent.setMode for every result.
     */
    private void applyAlgorithmStrategy(int shinningDuration) {
        if (mAlgorithmStrategy == null) {
            return;
        }

        if ("deviceEffect".equals(mAlgorithmStrategy.algorithmStrategyType)) {
            frequencyEvent.setMode(mAlgorithmStrategy.data.deviceEffectValue, shinningDuration);
        }
    }

    /**
     * Scans the running services reported by ActivityManager for RhythmService's class name; a
     * null context or manager counts as not running.
     */
    private boolean isMyServiceRunning() {
        if (mContext == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (RhythmService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Dropping the controller makes the next group start create a new GroupDeviceController once
     * its panels initialise.
     */
    private void destroyGroupData() {
        DeviceModelBusiness.getInstance().stopSequence();
        groupDeviceController = null;
    }

    /**
     * Both panel callback factories forward to the same onNotify, so single and group
     * notifications go through the same filtering.
     */
    private IPanelEventCallback getPanelEventCallback() {
        return new IPanelEventCallback() {
            @Override
            public void onNotify(String iotId, String topic, Object data) {
                RhythmBusiness.this.onNotify(iotId, topic, data);
            }
        };
    }

    private IPanelGroupEventCallback getPanelGroupEventCallback() {
        return new IPanelGroupEventCallback() {
            @Override
            public void onNotify(String iotId, String topic, Object data) {
                RhythmBusiness.this.onNotify(iotId, topic, data);
            }
        };
    }

    /**
     * Wraps any value as {"result": value}; if put throws, the stack trace is printed and the
     * empty object is returned.
     */
    public static JSONObject objectToJson(Object obj) {
        JSONObject result = new JSONObject();
        try {
            result.put("result", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /*----------------------------- 对外API -----------------------------*/
    /**
     * 回调Service
     *
     * @param callback 回调实现
     */
    public void serviceBack(ServiceCallBack callback) {
        // Stored here and handed to DeviceModelBusiness by initPcm on each start, so a change
        // takes effect on the next start.
        this.callback = callback;
    }

    /**
     * 配置算法
     *
     * @param strategyData rhythm::algorithmStrategyData
     */
    public void setAlgorithmStrategy(AlgorithmStrategyData strategyData, IRhythmCallback callback) {
        // The strategy is stored before its type is checked, so even an unknown type replaces the
        // previous one. applyAlgorithmStrategy only acts on deviceEffect, however.
        mAlgorithmStrategy = strategyData;
        String type = strategyData.algorithmStrategyType;
        // Both known types need strategyData.data, and every branch calls callback, so neither may
        // be null.
        if ("deviceEffect".equals(type)) {
            int deviceEffectValue = strategyData.data.deviceEffectValue;
            Visualizer.DeviceEffectParam params = new Visualizer.DeviceEffectParam(deviceEffectValue);
            RhythmSDK.mVisualizer.setOption(Visualizer.OPTION_DEVICE_EFFECT, params);
            callback.onSuccess(objectToJson("success"));
        } else if ("silenceThreshold".equals(type)) {
            float silenceThresholdValue = strategyData.data.silenceThresholdValue;
            Visualizer.SilenceThresholdParam params = new Visualizer.SilenceThresholdParam(silenceThresholdValue);
            RhythmSDK.mVisualizer.setOption(Visualizer.OPTION_SILENCE_THRESHOLD_RATE, params);
            callback.onSuccess(objectToJson("success"));
        } else {
            callback.onFailure("unknown algorithmStrategyType: " + type);
        }
    }

    /**
     * 设置控制策略
     *
     * @param strategyData rhythm::controlStrategyData
     */
    public void setControlStrategy(ControlStrategyData strategyData, IRhythmCallback callback) {
        // A null callback, strategy or data returns silently, leaving the previous strategy in
        // place.
        if (callback == null) {
            return;
        }

        if (strategyData == null || strategyData.data == null) {
            return;
        }

        String mode = strategyData.controlStrategyType;
        if ("groupDevice".equals(mode)) {
            if (!TextUtils.isEmpty(strategyData.data.groupId) &&
                    !TextUtils.isEmpty(strategyData.data.controlMode)) {
                // The strategy is stored before the asynchronous init finishes, so it stays set
                // even if initFailure is reported later.
                controlStrategy = strategyData;
                // When the panel device list is already filled, no new init runs and the mode
                // change succeeds at once. Otherwise initControlModeSequence loads the group and
                // reports through GroupDeviceInitCallBack.
                if (DeviceModelBusiness.getInstance().getPanelDeviceList() == null || DeviceModelBusiness.getInstance().getPanelDeviceList().size() == 0) {
                    DeviceModelBusiness.getInstance().initControlModeSequence(mContext, controlStrategy.data.groupId, new GroupDeviceInitCallBack() {
                        @Override
                        public void initFailure(String error) {
                            callback.onFailure("setting error");
                        }

                        @Override
                        public void initSuccess() {
                            callback.onSuccess(objectToJson("setting success"));
                        }
                    });
                } else {
                    callback.onSuccess(objectToJson("change mode success"));
                }
            } else {
                callback.onFailure("setting error");
            }
        } else if ("singleDevice".equals(mode)) {
            if (!TextUtils.isEmpty(strategyData.data.iotId)) {
                controlStrategy = strategyData;
                callback.onSuccess(objectToJson("setting success"));
            } else {
                callback.onFailure("setting error");
            }
        } else {
            callback.onFailure("setting error");
        }
    }

    /**
     * 设置设备控制器
     *
     * @param controller rhythm::IDeviceController
     */
    public void setController(IDeviceController controller) {
        // A non-null controller takes priority over the built-in single and group controllers when
        // taps are sent out.
        this.controller = controller;
    }

    /**
     * 设置闪烁开关
     *
     * @param value    1, 0
     * @param callback 状态
     */
    public void setShiningSwitch(int value, IRhythmCallback callback) {
        // Only 0 and 1 set the switch option; any other value skips it but still sets a device
        // effect.
        Visualizer.ShinningSwitchParam param = null;
        if (value == 0) {
            param = new Visualizer.ShinningSwitchParam(false);
        } else if (value == 1) {
            param = new Visualizer.ShinningSwitchParam(true);
        }

        if (param != null) {
            RhythmSDK.mVisualizer.setOption(Visualizer.OPTION_SHINNING_SWITCH, param);
        }

        AlgorithmStrategyData strategyData = new AlgorithmStrategyData();
        strategyData.algorithmStrategyType = "deviceEffect";
        strategyData.data = new AlgorithmStrategyData.Data();
        // Example: value 1 gives switch on and deviceEffectValue 0; value 0 gives switch off and
        // 1; value 5 gives no switch change and 1. The callback goes to setAlgorithmStrategy,
        // which calls it, so it must be non-null.
        strategyData.data.deviceEffectValue = (value == 1) ? 0 : 1;
        setAlgorithmStrategy(strategyData, callback);
    }

    /**
     * 设置显示
     *
     * @param param    (Visualizer.Param) ? SingleColorParam : MultipleColorParam
     * @param callback 状态
     */
    public void setStyle(Visualizer.Param param, IRhythmCallback callback) {
        if (callback == null) {
            return;
        }
        if (param == null) {
            callback.onFailure("setting error");
        } else {
            // Any Param that is not a SingleColorParam is cast to MultipleColorParam, so only
            // those two types are accepted.
            if (param instanceof Visualizer.SingleColorParam) {
                Visualizer.SingleColorParam colorParam = (Visualizer.SingleColorParam) param;

                RhythmSDK.mVisualizer.setOption(Visualizer.OPTION_SINGLE_COLOR, colorParam);
                callback.onSuccess(objectToJson("setting success"));
            } else {
                Visualizer.MultipleColorParam colorParam = (Visualizer.MultipleColorParam) param;

                RhythmSDK.mVisualizer.setOption(Visualizer.OPTION_MULTIPLE_COLOR, colorParam);
                callback.onSuccess(objectToJson("setting success"));
            }
        }
    }

    /**
     * 启动rhythm
     *
     * @param param    起始参数
     * @param callback 回调(Nullable)
     */
    public void start(BoneStartData param, @Nullable IRhythmCallback callback) {
        ALog.w(DEBUG_TAG, "start()" + JSON.toJSONString(param));
        // A null context or param fails at once, before any state is touched.
        boolean errorOccur = (mContext == null || param == null);
        if (errorOccur) {
            if (callback != null) {
                callback.onFailure("invalid parameters: " + param);
            }
            return;
        }

        // rhythm触发者/ControlStrategy
        String iotId = param == null ? null : param.getIotId();
        // An empty iotId in the param falls back to the control strategy's device. If both are
        // empty, start fails without changing state.
        if (TextUtils.isEmpty(iotId)) {
            ControlStrategyData cs = this.controlStrategy;
            if (cs != null) {
                if (cs.data != null) {
                    iotId = cs.data.iotId;
                }
            }
        }
        if (TextUtils.isEmpty(iotId)) {
            if (callback != null) {
                callback.onFailure("invalid parameters: " + param);
            }
            return;
        }

        frequencyNotifyInterval = param.getFrequencyNotifyInterval();
        frequencyNumber = param.getFrequencyNumber();
        channelStrategy = param.getChannelStrategy();

        // A strategy set earlier, single or group, wins over the param; only when none is set is a
        // single-device strategy built for this iotId.
        if (this.controlStrategy == null) {
            this.controlStrategy = ControlStrategyData.single(iotId);
        }
        String controlStrategyType;
        ControlStrategyData controlStrategy = this.controlStrategy;
        controlStrategyType = controlStrategy.controlStrategyType;
        String groupId;
        groupId = controlStrategy.data != null ? controlStrategy.data.groupId : null;

        StateEvent event = mCurrentState;
        event.iotId = iotId;
        event.groupId = groupId;

        // Stored before the asynchronous panel init, so whichever of tryToStart or the
        // RecordStarter handler runs later can deliver the outcome.
        hacky_StarterReference = new SoftReference<>(callback);

        // The comparison ignores case here; any other type, not only groupDevice, takes the group
        // branch and reads controlStrategy.data.groupId.
        if ("singleDevice".equalsIgnoreCase(controlStrategyType)) {
            // The panel callback is created once and reused across starts until onStop clears it.
            if (eventCallback == null) {
                eventCallback = getPanelEventCallback();
            }

            DeviceModelBusiness.getInstance().initDeviceModelSDK(mContext, iotId, new IPanelCallback() {
                @Override
                public void onComplete(boolean result, Object out) {
                    if (result) {
                        tryToStart();
                    } else {
                        ALog.e(DEBUG_TAG, "DeviceModelBusiness#initDeviceModelSDK()", "device panel init failed");
                        tryToStart("panel init failed");
                    }
                }
            }, eventCallback);
        } else {
            if (groupEventCallback == null) {
                groupEventCallback = getPanelGroupEventCallback();
            }
            DeviceModelBusiness.getInstance().initPanels(mContext, controlStrategy.data.groupId, new IPanelCallback() {
                @Override
                public void onComplete(boolean result, @Nullable Object out) {
                    if (result) {
                        // The group controller is created only after the group panels initialise,
                        // because RecordResult skips tap delivery while it is null.
                        if (groupDeviceController == null) {
                            groupDeviceController = new GroupDeviceController();
                        }
                        tryToStart();
                    } else {
                        ALog.e(DEBUG_TAG, "DeviceModelBusiness#initPanels()", "group panel init failed");
                        tryToStart("group panel init failed");
                    }
                }
            }, groupEventCallback);
        }
    }

    public void startPm(boolean ispm) {
        // Read by tryToStart: while true, starting reports success and posts state 2 without
        // launching RhythmService.
        isPm = ispm;
    }

    /**
     * 停止rhythm
     *
     * @param callback 回调(Nullable)
     */
    public void stop(@Nullable final IRhythmCallback callback) {
        ALog.w(DEBUG_TAG, "stop()");
        // When the service is running, the callback stays here for the RecordStopper handler,
        // which reports the outcome and runs onStop.
        hacky_StopperReference = new SoftReference<>(callback);

        if (isMyServiceRunning()) {
            mContext.stopService(new Intent(mContext, RhythmService.class));
        } else if (callback != null) {
            RhythmSDK.eventBus.postSticky(mCurrentState.apply(0));
            callback.onSuccess(objectToJson("stop succeed, but service is not running"));
            if (hacky_StopperReference != null) {
                hacky_StopperReference.clear();
            }
        }
    }

    /*---------------------- Lifecycle ----------------------*/
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppStart() {
        ALog.d(DEBUG_TAG, "onAppStart: ");
    }

    /**
     * Runs on the same ON_START event as onAppStart; it marks the app as foreground and tells a
     * running service to switch to its foreground action.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        ALog.d(DEBUG_TAG, "onAppForegrounded: ");
        isAppForegrounded.set(true);
        if (isMyServiceRunning()) {
            ALog.d(DEBUG_TAG, "update current notification");
            Intent i = new Intent(mContext, RhythmService.class);
            i.setAction(".linksdk.rhythm.RhythmService.action.foreground");
            mContext.startService(i);
        }
    }

    /**
     * Marks the app as background and, if the service is running, restarts it with the background
     * action plus the iot id and pk. On Android O and later this uses startForegroundService, as
     * startInternally does.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        ALog.d(DEBUG_TAG, "onAppBackgrounded: ");
        isAppForegrounded.set(false);
        String iot_id = mCurrentState.iotId;
        if (isMyServiceRunning()) {
            Intent i = new Intent(mContext, RhythmService.class);
            String pk = iot_id == null ? null : CACHED_PKs.get(mCurrentState.iotId);

            if (pk == null) {
                ALog.e(DEBUG_TAG, "missing pk," + "iotId: " + iot_id);
            }

            i.setAction(".linksdk.rhythm.RhythmService.action.background");
            i.putExtra(".DummyRNActivity.iot_id", iot_id);
            i.putExtra(".rhythm.DummyRNActivity.pk", pk);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(i);
            } else {
                mContext.startService(i);
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onAppDestroy() {
        ALog.d(DEBUG_TAG, "onAppDestroy: ");
    }
    /*---------------------- End Lifecycle ----------------------*/

    /*---------------------- Events (Service <=> Business) ----------------------*/
    @Subscribe
    public void onEvent(final RecordStarter event) {
        // Success posts state 2 and failure posts state 0 with the message. Clearing the reference
        // afterwards means a later RecordStarter cannot reach the same callback.
        if (event.succeed) {
            if (hacky_StarterReference != null && hacky_StarterReference.get() != null) {
                hacky_StarterReference.get().onSuccess(event.result);
            }
            RhythmSDK.eventBus.postSticky(mCurrentState.apply(2));
        } else {
            if (hacky_StarterReference != null && hacky_StarterReference.get() != null) {
                hacky_StarterReference.get().onFailure(event.msg);
            }
            RhythmSDK.eventBus.postSticky(mCurrentState.apply(0, event.msg));
        }

        if (hacky_StarterReference != null) {
            hacky_StarterReference.clear();
        }
    }

    @Subscribe
    public void onEvent(RecordResult event) {
        // Results are dropped until a control strategy exists, because it decides where the event
        // goes.
        if (controlStrategy == null) {
            ALog.e(DEBUG_TAG, "onEvent()", "controlStrategy = null");
            return;
        }

        Visualizer.Result result = event.result;
        // HSV components are truncated to int; for example, a hue of 359.7 becomes 359.
        frequencyEvent.Hue = (int) result.hsv[0];
        frequencyEvent.Saturation = (int) result.hsv[1];
        frequencyEvent.Value = (int) result.hsv[2];
        frequencyEvent.isRhythmicTap = result.rhythmicTap;
        frequencyEvent.frequencyData = result.fft;
        frequencyEvent.LightDuration = result.shinningDuration;

        applyAlgorithmStrategy(result.shinningDuration);

        if ("singleDevice".equalsIgnoreCase(controlStrategy.controlStrategyType)) {
            frequencyEvent.iotId = controlStrategy.data.iotId;
            frequencyEvent.channelStrategy = channelStrategy;
        } else if ("groupDevice".equalsIgnoreCase(controlStrategy.controlStrategyType)) {
            frequencyEvent.groupId = controlStrategy.data.groupId;
            frequencyEvent.controlMode = controlStrategy.data.controlMode;
            frequencyEvent.channelStrategy = channelStrategy;
        } else {
            ALog.d(DEBUG_TAG, "<------- wrong controlStrategyType ------->");
            return;
        }

        // Rhythmic taps are always posted and sent to a device, and they reset the throttle clock.
        // Other results are posted at most once per interval: with interval 100 and a last post at
        // 1000 ms, results at 1050 ms are skipped and one at 1100 ms is posted.
        if (result.rhythmicTap) {
            RhythmSDK.eventBus.post(frequencyEvent);
            nextFrequencyNotify = new Date().getTime();
            // 节奏事件下发
            // 每个rhythm参数都要发给设备，不受间隔影响
            if (controller != null) {
                controller.invokeRhythmService(frequencyEvent);
            } else if ("singleDevice".equals(controlStrategy.controlStrategyType)) {
                singleDeviceController.invokeRhythmService(frequencyEvent);
            } else {
                if (groupDeviceController != null) {
                    groupDeviceController.invokeRhythmService(frequencyEvent, controlStrategy.data.controlMode);
                }
            }
        } else {
            long now = new Date().getTime();
            if (now - nextFrequencyNotify >= frequencyNotifyInterval) {
                nextFrequencyNotify = now;
                RhythmSDK.eventBus.post(frequencyEvent);
            }
        }
    }

    @Subscribe
    public void onEvent(SubscriberExceptionEvent event) {
        // EventBus posts SubscriberExceptionEvent when a subscriber throws; it is only logged here
        // and the session carries on.
        for (int i = 0; i < 3; i++) {
            ALog.i(DEBUG_TAG, "=======> Exception <========");
        }

        ALog.e(DEBUG_TAG, "causingSubscriber: " + event.causingSubscriber);
        ALog.e(DEBUG_TAG, "causingEvent: " + event.causingEvent);
        ALog.e(DEBUG_TAG, event.throwable.getMessage());
    }

    @Subscribe
    public void onEvent(NoSubscriberEvent event) {
        for (int i = 0; i < 3; i++) {
            ALog.w(DEBUG_TAG, "=======> Warning <========");
        }

        ALog.w(DEBUG_TAG, "No subscribers registered for event: ");
        ALog.w(DEBUG_TAG, "originalEvent: " + event.originalEvent);
    }

    @Subscribe
    public void onEvent(RecordStopper event) {
        // Only success moves the state to 0; on failure the state is left as it was, yet onStop
        // below still tears everything down.
        if (event.succeed) {
            RhythmSDK.eventBus.postSticky(mCurrentState.apply(0));

            if (hacky_StopperReference != null && hacky_StopperReference.get() != null) {
                hacky_StopperReference.get().onSuccess(event.result);
            }
        } else {
            if (hacky_StopperReference != null && hacky_StopperReference.get() != null) {
                hacky_StopperReference.get().onFailure(event.msg);
            }
        }

        if (hacky_StopperReference != null) {
            hacky_StopperReference.clear();
        }

        // 执行结束数据清空操作
        onStop();
    }
    /*---------------------- End Events ----------------------*/
}
