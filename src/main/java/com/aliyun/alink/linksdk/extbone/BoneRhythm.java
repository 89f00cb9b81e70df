/*
 * Bridges JS pages to the rhythm-light SDK. Most bridge methods reject a null JSON argument,
 * convert the JSON through JsonUtil, call RhythmBusiness for the page's current activity, and map
 * IRhythmCallback success or failure onto the BoneCallback with a string error code. Event
 * delivery goes through RhythmSDK.eventBus: composedSubscribers maps each JSContext id to one
 * AbstractSubscriber, which forwards events to that context's emitter, and subscribeAll and
 * unsubscribeAll add or drop single events or whole subscribers. start can subscribe before
 * starting, stop force-unsubscribes before stopping, and onDestroy unregisters every remaining
 * subscriber.
 */
package com.aliyun.alink.linksdk.extbone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.aliyun.alink.linksdk.rhythm.RhythmBusiness;
import com.aliyun.alink.linksdk.rhythm.RhythmSDK;
import com.aliyun.alink.linksdk.rhythm.bean.AlgorithmStrategyData;
import com.aliyun.alink.linksdk.rhythm.bean.BoneStartData;
import com.aliyun.alink.linksdk.rhythm.bean.ControlStrategyData;
import com.aliyun.alink.linksdk.rhythm.events.AbstractEvent;
import com.aliyun.alink.linksdk.rhythm.events.AbstractSubscriber;
import com.aliyun.alink.linksdk.rhythm.events.StateEvent;
import com.aliyun.alink.linksdk.rhythm.listener.IRhythmCallback;
import com.aliyun.alink.linksdk.rhythm.utils.JsonUtil;
import com.aliyun.alink.linksdk.rhythm.utils.PermissionAppSettingPage;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.bridge.base.BaseBoneService;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.BoneFactory;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.BoneMethod;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.BoneService;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.ServiceMode;
import com.aliyun.iot.visualizer.Visualizer;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desp 节律灯桥接
 */
@SuppressLint("DefaultLocale")
@BoneService(mode = ServiceMode.DEFAULT, name = "BoneRhythm")
@BoneFactory(name = "BoneRhythmFactory", sdkName = "BoneRhythmSDK")
public class BoneRhythm extends BaseBoneService {

    public static final String TAG = "RhythmNative";

    /**
     * Keyed by JSContext id, with one subscriber per page context. ConcurrentHashMap lets
     * subscriberCollection remove entries while iterating keySet without a
     * ConcurrentModificationException, and it rejects null keys and values.
     */
    public ConcurrentHashMap<String, AbstractSubscriber> composedSubscribers = new ConcurrentHashMap<>();

    private void setControlStrategyInternally(final JSContext mine, JSONObject jsonObject, final BoneCallback callback) {
        ControlStrategyData data = JsonUtil.getInstance().jsonToControlStrategy(jsonObject);
        // The result arrives asynchronously through the listener; an SDK failure is reported to JS
        // with code "203".
        RhythmBusiness.getInstance(mine.getCurrentActivity()).setControlStrategy(data, new IRhythmCallback() {

            @Override
            public void onSuccess(JSONObject result) {
                ALog.d(TAG, "setControlStrategy() callback" + result.toString());
                callback.success(result);
            }

            @Override
            public void onFailure(String reason) {
                ALog.d(TAG, "setControlStrategy() callback onFailure：" + reason);
                callback.failed("203", reason, "");
            }
        });
    }

    /**
     * Final step shared by every start path; an SDK failure is reported with code "201".
     */
    private void startInternally(final JSContext jsContext, final BoneStartData data, final BoneCallback callback) {
        RhythmBusiness.getInstance(jsContext.getCurrentActivity()).start(data, new IRhythmCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                callback.success(result);
            }

            @Override
            public void onFailure(String reason) {
                callback.failed("201", reason, "");
            }
        });
    }

    /**
     * Builds the single subscriber for a context, seeded with one event, registers it on the bus
     * and records it under the context id.
     */
    private void subscribe(final JSContext jsContext, @Nullable String event) {
        AbstractSubscriber subscriber = new AbstractSubscriber(event) {
            @Override
            public boolean handle(AbstractEvent ev) {
                // handle returns true when the subscriber removed itself because the context or
                // its activity is gone; otherwise it emits the event name and JSON to the page and
                // returns false.
                boolean removed = jsContext == null || jsContext.getCurrentActivity() == null;
                if (removed) {
                    // An empty id skips the map removal below, because a null context has no key
                    // to remove.
                    String id = jsContext == null ? "" : jsContext.getId();
                    if (RhythmSDK.eventBus.isRegistered(this)) {
                        ALog.w(TAG, String.format("handle(%s): removed null context @%s", ev.name(), id));
                    } else {
                        ALog.e(TAG, String.format("handle(%s): removed unregistered context @%s", ev.name(), id));
                    }
                    RhythmSDK.eventBus.unregister(this);
                    if (composedSubscribers != null && !TextUtils.isEmpty(id)) {
                        // The two-argument remove deletes the entry only while it still maps to
                        // this exact subscriber, so a newer subscriber stored under the same id is
                        // kept.
                        composedSubscribers.remove(id, this);
                    }
                } else {
                    jsContext.emitter(ev.name(), ev.json());
                }
                return removed;
            }
        };
        if (!RhythmSDK.eventBus.isRegistered(subscriber)) {
            RhythmSDK.eventBus.register(subscriber);
        }
        if (composedSubscribers != null) {
            // Only reached from subscribeAll after it found no usable entry for this id, whose
            // non-null id it has already checked.
            composedSubscribers.put(jsContext.getId(), subscriber);
        }
    }

    /**
     * Both outcomes of subscribeAll lead to startInternally, so a failed subscription never blocks
     * the start. The empty request subscribes the default "BoneRhythmFrequencyNotify" event, and
     * the caller's callback receives only the start result.
     */
    private void subscribeIfNeed(final JSContext jsContext, final BoneStartData data, final BoneCallback callback) {
        subscribeAll(jsContext, new JSONObject(), new BoneCallbackAdapter() {
            @Override
            public void failed(String errorCode, String errorMsg, String exceptionName) {
                startInternally(jsContext, data, callback);
            }

            @Override
            public void success(JSONObject response) {
                startInternally(jsContext, data, callback);
            }
        });
    }

    /**
     * Prunes stale map entries; it runs at the top of both subscribeAll and unsubscribeAll.
     */
    private void subscriberCollection() {
        if (composedSubscribers == null) {
            return;
        }
        for (String key : composedSubscribers.keySet()) {
            if (key == null) {
                continue;
            }
            // get returns null if another thread removed the key after iteration reached it.
            if (composedSubscribers.get(key) == null) {
                if (composedSubscribers != null) {
                    composedSubscribers.remove(key);
                }
                ALog.i(TAG, "subscriberCollection():  null element removed");
            } else {
                AbstractSubscriber subscriber = composedSubscribers.get(key);
                // Subscribers whose unregistered flag is set are taken off the bus and out of the
                // map.
                if (subscriber != null && subscriber.unregistered.get()) {
                    Objects.requireNonNull(subscriber).unregistered.set(true);
                    RhythmSDK.eventBus.unregister(subscriber);
                    if (composedSubscribers != null) {
                        composedSubscribers.remove(key);
                    }
                    ALog.i(TAG, "subscriberCollection(): unregistered subscriber removed");
                }
            }
        }
    }

    /**
     * With a non-empty event, only that event is dropped, and the whole subscriber goes only when
     * no registered events remain. With an empty or null event, the subscriber goes at once.
     * Example: a subscriber holding only "BoneRhythmFrequencyNotify", unsubscribed from that
     * event, ends with size 0 and is removed.
     */
    private void unsubscribe(final JSContext jsContext, String event) {
        boolean isToRemoveSubscriber = true;
        if (!TextUtils.isEmpty(event)
                && composedSubscribers.containsKey(jsContext.getId())) {
            ALog.w(TAG, String.format("event@%s removed at subscriber@%s", event, jsContext.getId()));
            // A NullPointerException here, for example when the entry vanished after containsKey,
            // is ignored, and the subscriber is then treated as removable.
            try {
                if (composedSubscribers != null) {
                    composedSubscribers.get(jsContext.getId()).remove(event);
                    isToRemoveSubscriber = composedSubscribers.get(jsContext.getId()).registeredEvents.size() == 0;
                }
            } catch (NullPointerException e) {
            }
        }

        if (isToRemoveSubscriber) {
            ALog.w(TAG, String.format("subscriber@%s has registered no events", jsContext.getId()));
        }

        if (isToRemoveSubscriber
                || TextUtils.isEmpty(event)) {
            ALog.w(TAG, String.format("so subscriber@%s will be removed", jsContext.getId()));
            try {
                // Any NullPointerException while unregistering is ignored, so the map removal
                // below still runs.
                RhythmSDK.eventBus.unregister(composedSubscribers.get(jsContext.getId()));
            } catch (NullPointerException e) {
            }

            if (composedSubscribers != null) {
                composedSubscribers.remove(jsContext.getId());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Each subscriber is unregistered before the map is cleared, so no event can reach a
        // destroyed bridge through this map.
        if (composedSubscribers != null) {
            ALog.d(TAG, "removed composed subscribers");
            for (AbstractSubscriber subscriber : composedSubscribers.values()) {
                RhythmSDK.eventBus.unregister(subscriber);
            }
            composedSubscribers.clear();
        }
        super.onDestroy();
    }

    @BoneMethod
    public void requestAudioAuthorization(final JSContext mine, JSONObject request, final BoneCallback response) {
        // Without an activity the permission cannot be checked, so the call fails with "201".
        if (mine.getCurrentActivity() == null) {
            response.failed("201", "context is null", "");
            return;
        }
        // Only checks the current grant state and asks the user for nothing; a missing permission
        // returns "102".
        if (mine.getCurrentActivity().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            response.success(JsonUtil.getInstance().isCheck(true));
        } else {
            response.failed("102", "no permission", "");
        }
    }

    /**
     * 主动启动节律灯
     *
     * @param mine
     * @param json
     * @param callback
     */
    @BoneMethod
    public void start(final JSContext mine, JSONObject json, final BoneCallback callback) {
        if (json == null) {
            callback.failed("203", "start jsonObject is empty.", "");
            return;
        }
        ALog.d(TAG, "start() " + json.toString());
        // Parsed before productKey is read, because the productKey cache below is keyed by
        // data.getIotId().
        final BoneStartData data = JsonUtil.getInstance().pareStartData(json);
        String productKey = null;
        boolean autoSubscribe = true;
        try {
            // On a JSONException the defaults stay: productKey null and autoSubscribe true. If
            // getString succeeded before getBoolean failed, the productKey is still kept.
            productKey = json.has("productKey") ? json.getString("productKey") : null;
            autoSubscribe = json.has("autoSubscribe") ? json.getBoolean("autoSubscribe") : autoSubscribe;
        } catch (JSONException e) {
            // warned by logger
            ALog.w(TAG, e.getMessage());
        }
        final boolean finalAutoSubscribe = autoSubscribe;
        if (productKey != null) {
            // Caches the caller-supplied productKey under the iotId before starting.
            RhythmBusiness.CACHED_PKs.put(data.getIotId(), productKey);
            if (finalAutoSubscribe) {
                ALog.d(TAG, "autoSubscribe at start() ");
                subscribeIfNeed(mine, data, callback);
            } else {
                startInternally(mine, data, callback);
            }
        } else {
            // Without a productKey, one is looked up for the iotId. On success the flow matches
            // the branch above; on failure the error goes straight to the caller and start never
            // runs.
            Utils.hacky___getProductKey(data.getIotId(), new BoneCallbackAdapter() {
                @Override
                public void success(JSONObject response) {
                    super.success(response);
                    if (finalAutoSubscribe) {
                        ALog.d(TAG, "autoSubscribe at start() ");
                        subscribeIfNeed(mine, data, callback);
                    } else {
                        startInternally(mine, data, callback);
                    }
                }

                @Override
                public void failed(String errorCode, String errorMsg, String exceptionName) {
                    super.failed(errorCode, errorMsg, exceptionName);
                    callback.failed(errorCode, errorMsg, exceptionName);
                }
            });
        }
    }

    /**
     * 主动停止节律灯
     *
     * @param mine
     * @param json
     * @param callback
     */
    @BoneMethod
    public void stop(final JSContext mine, JSONObject json, final BoneCallback callback) {
        if (json == null) {
            callback.failed("203", "stop() jsonObject is empty.", "");
            return;
        }
        // 强制取消订阅事件
        unsubscribeAll(mine, null, null);
        // An SDK failure to stop is reported with code "500".
        RhythmBusiness.getInstance(mine.getCurrentActivity()).stop(new IRhythmCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                callback.success(result);
            }

            @Override
            public void onFailure(String reason) {
                callback.failed("500", reason, "");
            }
        });

    }

    /**
     * 订阅节律事件
     *
     * @param jsContext
     * @param request
     * @param callback
     */
    @BoneMethod
    public void subscribeAll(final JSContext jsContext, JSONObject request, BoneCallback callback) {
        // Stale entries are pruned before the lookup, so a dead subscriber is not mistaken for a
        // live one.
        subscriberCollection();
        if (jsContext == null
                || jsContext.getCurrentActivity() == null
                || jsContext.getId() == null) {
            callback.failed("500", "JSContext#getCurrentActivity()", "NullPointerException");
            return;
        }
        String event;
        // A missing "event" key, a null request or an unreadable value all fall back to
        // "BoneRhythmFrequencyNotify".
        if (request != null && request.has("event")) {
            try {
                event = request.getString("event");
            } catch (JSONException e) {
                event = "BoneRhythmFrequencyNotify";
            }
        } else {
            event = "BoneRhythmFrequencyNotify";
        }
        ALog.d(TAG, String.format("subscribeAll(): class:%s, id:%s", jsContext, jsContext.getId()));
        String id = jsContext.getId();
        AbstractSubscriber abstractSubscriber = composedSubscribers.get(id);
        // A new context gets a new subscriber; an existing one only has its event set changed.
        if (!composedSubscribers.containsKey(jsContext.getId()) || abstractSubscriber == null) {
            subscribe(jsContext, event);
        } else {
            // An empty event string, for example {"event": ""}, clears every event of the existing
            // subscriber instead of adding one.
            if (TextUtils.isEmpty(event)) {
                Objects.requireNonNull(composedSubscribers.get(id)).registeredEvents.clear();
            } else {
                // addIfAbsent returns false for a duplicate event, which is only logged; the call
                // still succeeds.
                if (!Objects.requireNonNull(composedSubscribers.get(id)).addIfAbsent(event)) {
                    ALog.w(TAG, String.format("%s has already been registered", event));
                }
            }
        }
        ALog.w(TAG, String.format("over %d jsContext being referenced", composedSubscribers.size()));
        if (callback != null) {
            // Success is reported whether the event was new, a duplicate or cleared.
            callback.success(RhythmBusiness.objectToJson("success"));
        }
    }

    /**
     * 设置控制策略
     *
     * @param jsContext
     * @param jsonObject
     * @param callback
     */
    @BoneMethod
    public void setControlStrategy(final JSContext jsContext, JSONObject jsonObject, final BoneCallback callback) {
        if (jsonObject == null) {
            callback.failed("203", "setControlStrategy jsonObject is empty.", "");
            return;
        }
        ALog.d(TAG, "setControlStrategy()" + jsonObject.toString());
        // The catch covers exceptions thrown synchronously while parsing or calling the SDK;
        // asynchronous failures arrive as "203" through the listener instead.
        try {
            setControlStrategyInternally(jsContext, jsonObject, callback);
        } catch (Exception e) {
            ALog.e(TAG, "setControlStrategy()", e);
            callback.failed("500", "internal error", "");
        }
    }

    /**
     * 设置多色样式
     * @param jsContext
     * @param jsonObject
     * @param callback
     */
    @BoneMethod
    public void setMultipleColorStyle(final JSContext jsContext, JSONObject jsonObject, final BoneCallback callback) {
        if (jsonObject == null) {
            callback.failed("203", "setMultipleColorStyle jsonObject is empty.", "");
            return;
        }
        ALog.d(TAG, "setMultipleColorStyle()" + jsonObject.toString());
        // An SDK failure to apply the style is reported with code "204".
        Visualizer.MultipleColorParam data = JsonUtil.getInstance().jsonToMultipleColor(jsonObject);
        RhythmBusiness.getInstance(jsContext.getCurrentActivity()).setStyle(data, new IRhythmCallback() {

            @Override
            public void onSuccess(JSONObject result) {
                ALog.d(TAG, "setMultipleColorStyle() callback" + result.toString());
                callback.success(result);
            }

            @Override
            public void onFailure(String reason) {
                ALog.d(TAG, "setMultipleColorStyle() callback onFailure：" + reason.toString());
                callback.failed("204", reason, "");
            }
        });
    }

    /**
     * 设置闪灯开关
     * @param jsContext
     * @param jsonObject
     * @param callback
     */
    @BoneMethod
    public void setShiningSwitch(final JSContext jsContext, JSONObject jsonObject, final BoneCallback callback) {
        if (jsonObject == null) {
            callback.failed("203", "setShiningSwitch jsonObject is empty.", "");
            return;
        }
        ALog.d(TAG, "setShiningSwitch() " + jsonObject.toString());
        // A missing "shiningSwitch" key gives 0.
        int shiningSwitch = JsonUtil.getInstance().jsonToInt(jsonObject, "shiningSwitch", 0);
        // An SDK failure is reported with code "205".
        RhythmBusiness.getInstance(jsContext.getCurrentActivity()).setShiningSwitch(shiningSwitch, new IRhythmCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                ALog.d(TAG, "setShiningSwitch() callback" + result.toString());
                callback.success(result);
            }

            @Override
            public void onFailure(String reason) {
                ALog.d(TAG, "setShiningSwitch() callback onFailure：" + reason);
                callback.failed("205", reason, "");
            }
        });
    }

    /**
     * 设置单色样式
     * @param jsContext
     * @param jsonObject
     * @param callback
     */
    @BoneMethod
    public void setSignleColorStyle(final JSContext jsContext, JSONObject jsonObject, final BoneCallback callback) {
        if (jsonObject == null) {
            callback.failed("203", "setSignleColorStyle jsonObject is empty.", "");
            return;
        }
        // Code "203" is used both for a null argument and for an SDK failure, so JS cannot tell
        // these two cases apart by code.
        Visualizer.SingleColorParam param = JsonUtil.getInstance().jsonToSingleObject(jsonObject);
        RhythmBusiness.getInstance(jsContext.getCurrentActivity()).setStyle(param, new IRhythmCallback() {

            @Override
            public void onSuccess(JSONObject result) {
                callback.success(result);
            }

            @Override
            public void onFailure(String reason) {
                callback.failed("203", reason, "");
            }
        });
    }

    /**
     * 设置 AlgorithmStrategy
     *
     * @param mine
     * @param jsonObject
     * @param callback
     */
    @BoneMethod
    public void setAlgorithmStrategy(final JSContext mine, JSONObject jsonObject, final BoneCallback callback) {
        if (jsonObject == null) {
            callback.failed("203", "setAlgorithmStrategy jsonObject is empty.", "");
            return;
        }
        ALog.d(TAG, "setAlgorithmStrategy()" + jsonObject.toString());
        AlgorithmStrategyData data = JsonUtil.getInstance().parseAlgorithmStrategyData(jsonObject);
        // An SDK failure is reported with code "201".
        RhythmBusiness.getInstance(mine.getCurrentActivity()).setAlgorithmStrategy(data, new IRhythmCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                ALog.d(TAG, "setAlgorithmStrategy() callback" + result.toString());
                callback.success(result);
            }

            @Override
            public void onFailure(String reason) {
                ALog.d(TAG, "setAlgorithmStrategy() callback onFailure：" + reason);
                callback.failed("201", reason, "");
            }
        });
    }

    /**
     * 取消订阅节律事件
     *
     * @param jsContext
     * @param request
     * @param callback
     */
    @BoneMethod
    public void unsubscribeAll(final JSContext jsContext, JSONObject request, @Nullable BoneCallback callback) {
        // The callback is nullable because stop calls this method internally with null.
        subscriberCollection();
        if (jsContext == null
                || jsContext.getCurrentActivity() == null
                || jsContext.getId() == null) {
            if (callback != null) {
                callback.failed("500", "JSContext#getCurrentActivity()", "NullPointerException");
            }
            return;
        }
        String event;
        // The default event matches subscribeAll's, so a plain unsubscribe undoes a plain
        // subscribe.
        if (request != null && request.has("event")) {
            try {
                event = request.getString("event");
            } catch (JSONException e) {
                event = "BoneRhythmFrequencyNotify";
            }
        } else {
            event = "BoneRhythmFrequencyNotify";
        }
        ALog.d(TAG, String.format("unsubscribeAll(): class:%s, id:%s", jsContext, jsContext.getId()));
        // An unknown id is only logged; the call still reports success below.
        if (composedSubscribers.containsKey(jsContext.getId())) {
            unsubscribe(jsContext, event);
        } else {
            // warned by logger
            ALog.w(TAG, String.format("Subscriber to unregister was not registered before: %s", jsContext.getId()));
        }
        ALog.w(TAG, String.format("over %d jsContext being referenced", composedSubscribers.size()));
        if (callback != null) {
            // Success is reported even when no subscriber existed for the context.
            callback.success(RhythmBusiness.objectToJson("success"));
        }
    }

    /**
     * 获取节律灯状态
     *
     * @param jsContext
     * @param request
     * @param response
     */
    @BoneMethod
    public void getRhythmState(JSContext jsContext, JSONObject request, BoneCallback response) {
        try {
            // Reads the sticky StateEvent kept by the event bus, so a state posted earlier is
            // returned without waiting for a new event.
            StateEvent state = RhythmSDK.eventBus.getStickyEvent(StateEvent.class);
            if (state != null) {
                response.success(state.json());
            } else {
                // When no state has been posted, a default StateEvent is serialized, so JS always
                // receives a state object on success.
                response.success(new StateEvent().json());
            }
        } catch (Exception e) {
            // Any exception while reading or serializing the state is reported with code "500".
            response.failed("500", e.getLocalizedMessage(), e.getMessage());
        }
    }

    /**
     * 打开应用设置页面
     * @param mine
     * @param json
     * @param callback
     */
    @BoneMethod
    public void toRouterSetting(JSContext mine, JSONObject json, BoneCallback callback) {
        // Success once the settings page is opened, failure when there is no current activity.
        if (mine.getCurrentActivity() != null) {
            // Success is reported right after the settings page is launched, without waiting for
            // the user to return.
            PermissionAppSettingPage.toAppSettingPage(mine.getCurrentActivity());
            callback.success(RhythmBusiness.objectToJson("success"));
        } else {
            callback.failed("500", "JSContext#getCurrentActivity()", "NullPointerException");
        }
    }

}
