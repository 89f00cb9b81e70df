/*
 * Gives a page one device, by its iotId, and answers every call through an IPanelCallback that may
 * be null. An answer carries a cloud answer, a shadow value rewrapped by DeviceShadowMgr.answer,
 * or a CommonError. Direct reads fetch through DeviceShadowMgr, which updates the shadow. The
 * ByCache reads answer from the shadow and fetch only when it lacks the value. Writes build a
 * request map from the page's JSON with this device's iotId forced in. The local connection
 * methods keep a separate state and report it to the listener given at init.
 */
package com.aliyun.alink.linksdk.tmp.device.panel;

import android.content.Context;

import com.aliyun.alink.linksdk.alcs.api.ICAConnectListener;
import com.aliyun.alink.linksdk.alcs.data.ica.ICADeviceInfo;
import com.aliyun.alink.linksdk.alcs.data.ica.ICAUTConnectListener;
import com.aliyun.alink.linksdk.alcs.data.ica.ICAUTPointEx;
import com.aliyun.alink.linksdk.cmp.api.ConnectSDK;
import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.cmp.core.base.ConnectState;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectNotifyListener;
import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.alink.linksdk.tmp.api.IDevice;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelDeviceLocalInitListener;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.aliyun.alink.linksdk.tmp.error.CommonError;
import com.aliyun.alink.linksdk.tmp.utils.CloudUtils;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * A device as a page controls it: its properties, status, services and events. Requests go to the
 * cloud; a request that may only go the local way fails (the local connection carries none). The
 * answers are kept in the device's shadow (DeviceShadowMgr), and so are the pushes of the device
 * channel while events are subscribed.
 */
public class PanelDevice implements IDevice {
    public static final String TAG = "PanelDevice";

    /** Error code of a request that may only go the local way while the device is not connected locally. */
    public static final int CODE_NO_LOCAL_CONNECTION = 6600;

    private final String iotId;
    /**
     * Used by refuseLocalOnly when a call passes no extra data. The one-argument constructor sets
     * LOCAL_CHANNEL_FIRST, which is never refused.
     */
    private final PanelMethodExtraData defaultExtraData;
    /**
     * Written in a cloud callback and read by page calls, hence volatile.
     */
    private volatile boolean isInit;
    private IPanelDeviceLocalInitListener localInitListener;
    /**
     * The one device channel listener this device has registered, or null. It is kept so it can be
     * unregistered.
     */
    private IConnectNotifyListener eventListener;
    /**
     * Starts DISCONNECTED and changes only through localState.
     */
    private volatile TmpEnum.DeviceState localState = TmpEnum.DeviceState.DISCONNECTED;

    public PanelDevice(String iotId) {
        this(iotId, new PanelMethodExtraData(TmpEnum.ChannelStrategy.LOCAL_CHANNEL_FIRST));
    }

    public PanelDevice(String iotId, PanelMethodExtraData extraData) {
        this.iotId = iotId;
        this.defaultExtraData = extraData;
    }

    @Override
    public String getIotId() {
        return iotId;
    }

    public boolean isInit() {
        return isInit;
    }

    public void init(Context context, IPanelCallback callback) {
        init(context, callback, null);
    }

    /** Learns the device's details from the cloud; the device is initialised once they came. */
    public void init(Context context, final IPanelCallback callback, IPanelDeviceLocalInitListener localInitListener) {
        // Stored before the fetch, so local state changes can reach it even before init completes.
        this.localInitListener = localInitListener;
        DeviceShadowMgr.getInstance().fetchInfo(iotId, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object data) {
                // Follows the latest init answer, so a failed re-init turns it back to false.
                isInit = CloudUtils.isOk(isSuccess, data);
                ALog.d(TAG, "init iotId:" + iotId + " success:" + isInit);
                complete(callback, isInit, data);
            }
        });
    }

    public void uninit() {
        // Drops the event subscription and the local listener. The shadow and localState are kept.
        isInit = false;
        if (eventListener != null) {
            ConnectSDK.getInstance().unregisterNofityListener(eventListener);
            eventListener = null;
        }
        localInitListener = null;
    }

    public void getProperties(IPanelCallback callback) {
        getProperties(callback, null);
    }

    public void getProperties(final IPanelCallback callback, PanelMethodExtraData extraData) {
        // A LOCAL_CHANNEL_ONLY call fails at once with CODE_NO_LOCAL_CONNECTION, even after
        // startLocalConnect succeeded, because localState is not consulted.
        if (refuseLocalOnly(callback, extraData)) {
            return;
        }
        DeviceShadowMgr.getInstance().fetchProperties(iotId, callback(callback));
    }

    /** The properties from the shadow when it has them, else from the cloud. */
    public void getPropertiesByCache(IPanelCallback callback, PanelMethodExtraData extraData) {
        JsonObject properties = DeviceShadowMgr.getInstance().shadow(iotId).properties;
        // The shadow's age is not checked. An empty object, left by a fetch whose data was not an
        // object, also counts as cached.
        if (properties != null) {
            complete(callback, true, DeviceShadowMgr.answer(properties.deepCopy()));
        } else {
            getProperties(callback, extraData);
        }
    }

    /** Fetches the properties into the shadow, ahead of a page that reads them. */
    public void cacheProperties(IPanelCallback callback, PanelMethodExtraData extraData) {
        // The same fetch as getProperties; fetchProperties fills the shadow along the way.
        getProperties(callback, extraData);
    }

    public void setProperties(String params, IPanelCallback callback) {
        setProperties(params, callback, null);
    }

    /** params: {"iotId":..,"items":{name: value}} (iotId may be left out). */
    public void setProperties(String params, final IPanelCallback callback, PanelMethodExtraData extraData) {
        if (refuseLocalOnly(callback, extraData)) {
            return;
        }
        final Map<String, Object> request;
        try {
            // Malformed JSON, JSON that is not an object, and "null" all throw inside
            // requestParams. They end here as a CommonError with code -1.
            request = requestParams(params);
        } catch (RuntimeException e) {
            complete(callback, false, new CommonError(-1, "bad params: " + params));
            return;
        }
        CloudUtils.request("/thing/properties/set", "1.0.2", request, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object data) {
                // Only when the cloud accepts the set does the shadow take the values that were
                // sent, not a read-back. Since items were turned into plain maps, Gson rebuilds
                // them as JSON, and updateProperties stamps each one with the current time. For
                // example, "items":{"power":1} is stored as {"power":{"value":1,"time":now}}.
                if (CloudUtils.isOk(isSuccess, data) && request.get("items") instanceof Map) {
                    DeviceShadowMgr.getInstance().updateProperties(iotId,
                            new Gson().toJsonTree(request.get("items")).getAsJsonObject());
                }
                complete(callback, isSuccess, data);
            }
        });
    }

    public void getStatus(IPanelCallback callback) {
        // Status always comes from the cloud; no channel strategy is checked here.
        DeviceShadowMgr.getInstance().fetchStatus(iotId, callback(callback));
    }

    public void getStatusByCache(IPanelCallback callback) {
        JsonElement status = DeviceShadowMgr.getInstance().shadow(iotId).status;
        if (status != null) {
            complete(callback, true, DeviceShadowMgr.answer(status.deepCopy()));
        } else {
            getStatus(callback);
        }
    }

    public void invokeService(String params, IPanelCallback callback) {
        invokeService(params, callback, null);
    }

    /** params: {"iotId":..,"identifier":..,"args":{..}} (iotId may be left out). */
    public void invokeService(String params, final IPanelCallback callback, PanelMethodExtraData extraData) {
        if (refuseLocalOnly(callback, extraData)) {
            return;
        }
        Map<String, Object> request;
        try {
            request = requestParams(params);
        } catch (RuntimeException e) {
            complete(callback, false, new CommonError(-1, "bad params: " + params));
            return;
        }
        // The answer goes to the page as the cloud gives it; invoking a service does not touch the
        // shadow.
        CloudUtils.request(CloudUtils.PATH_SERVICE_INVOKE, "1.0.2", request, callback(callback));
    }

    /** The last event the device channel brought for this device. */
    public void getLastEvent(IPanelCallback callback) {
        JsonElement event = DeviceShadowMgr.getInstance().shadow(iotId).lastEvent;
        // Succeeds on every call. With no event seen yet the data is an empty object:
        // {"code":200,"message":"success","data":{}}.
        complete(callback, true, DeviceShadowMgr.answer(event == null ? new JsonObject() : event.deepCopy()));
    }

    /**
     * Subscribes to the device's pushes on the device channel (properties, status, events and the
     * app's own notices about it); they update the shadow and go to eventCallback.
     */
    public void subAllEvents(final IPanelEventCallback eventCallback, IPanelCallback callback) {
        // Replaces any earlier subscription so pushes are not handled twice.
        if (eventListener != null) {
            ConnectSDK.getInstance().unregisterNofityListener(eventListener);
        }
        eventListener = new IConnectNotifyListener() {
            @Override
            public void onNotify(String connectId, String topic, AMessage message) {
                String payload = payloadText(message);
                JsonObject json = parse(payload);
                // Pushes for other devices are ignored. An unparsable payload, or one without an
                // iotId, gives null and is ignored too.
                if (!iotId.equals(iotIdOf(json))) {
                    return;
                }
                // Items or status may sit at the top level or inside params. params is used only
                // when the top level has neither, e.g. {"params":{"iotId":"a","items":{..}}} is
                // read from params.
                JsonObject body = !json.has("items") && !json.has("status") && json.has("params")
                        && json.get("params").isJsonObject() ? json.getAsJsonObject("params") : json;
                // The topic decides what is stored: a properties push merges its items, a status
                // push replaces the status, and an event push is kept whole, envelope included.
                if (topic.contains("thing/properties") && body.has("items") && body.get("items").isJsonObject()) {
                    DeviceShadowMgr.getInstance().updateProperties(iotId, body.getAsJsonObject("items"));
                } else if (topic.contains("thing/status") && body.has("status")) {
                    DeviceShadowMgr.getInstance().updateStatus(iotId, body.get("status"));
                } else if (topic.contains("thing/events")) {
                    DeviceShadowMgr.getInstance().updateLastEvent(iotId, json);
                }
                // The page gets every accepted push as its original text, including pushes that
                // matched no branch above.
                if (eventCallback != null) {
                    eventCallback.onNotify(iotId, topic, payload);
                }
            }

            @Override
            public boolean shouldHandle(String connectId, String topic) {
                // Declines a null topic and any topic without "thing/". A caller that checks this
                // first, as CmpNotifyManager does, never hands onNotify a null topic.
                return topic != null && topic.contains("thing/");
            }

            @Override
            public void onConnectStateChange(String connectId, ConnectState connectState) {
            }
        };
        // Registered under the persistent connection's id, so only that connection's messages
        // reach it. Success is reported at once, without waiting for any push.
        ConnectSDK.getInstance().registerNofityListener(ConnectSDK.getInstance().getPersistentConnectId(), eventListener);
        complete(callback, true, null);
    }

    /** The local connection's state: a TmpEnum.DeviceState. */
    public void getLocalConnectionState(IPanelCallback callback) {
        complete(callback, true, localState);
    }

    /**
     * Opens the local connection to the device as local discovery found it (DeviceManager): it is connected once it
     * answers at its address as itself; a device not found on the local network fails.
     */
    public void startLocalConnect(final IPanelCallback callback) {
        // Only a device that local discovery has already found can be connected; no search happens
        // here.
        ICADeviceInfo device = DeviceManager.getInstance().getFoundDevice(iotId);
        if (device == null) {
            complete(callback, false, new CommonError(CODE_NO_LOCAL_CONNECTION, "device " + iotId + " not found on the local network"));
            return;
        }
        DeviceManager.getInstance().connect(device, new ICAUTConnectListener(new ICAConnectListener() {
            @Override
            public void onLoad(int resultCode, String resultMsg, ICADeviceInfo deviceInfo) {
                // Result code 200 means connected. Any other code leaves the state DISCONNECTED
                // and becomes the error's code and message.
                localState(resultCode == 200 ? TmpEnum.DeviceState.CONNECTED : TmpEnum.DeviceState.DISCONNECTED);
                complete(callback, resultCode == 200, resultCode == 200 ? null : new CommonError(resultCode, resultMsg));
            }
        }, new ICAUTPointEx("LocalConnect")));
    }

    public void stopLocalConnect(IPanelCallback callback) {
        // The callback hears success first; only then is DISCONNECTED recorded and the local
        // listener told.
        complete(callback, true, null);
        localState(TmpEnum.DeviceState.DISCONNECTED);
    }

    /** Keeps the local connection's state and tells the page's listener of it. */
    private void localState(TmpEnum.DeviceState state) {
        localState = state;
        // Read once into a local, so uninit clearing the field between the check and the call
        // cannot lead to a call on null.
        IPanelDeviceLocalInitListener listener = localInitListener;
        if (listener != null) {
            try {
                // The listener gets {"localConnectionState": value}, where value is the state's
                // getValue().
                listener.onDevStateChange(iotId, new org.json.JSONObject().put("localConnectionState", state.getValue()));
            } catch (org.json.JSONException e) {
                ALog.e(TAG, "localState", e);
            }
        }
    }

    /** The Wi-Fi status the app set for the device, as the text of a number (its order in DeviceWifiStatus). */
    public void getCachedWifiStatus(IPanelCallback callback) {
        TmpEnum.DeviceWifiStatus status = DeviceShadowMgr.getInstance().shadow(iotId).wifiStatus;
        // With nothing set, the answer is DeviceWifiStatus_Set's ordinal. The text depends on enum
        // order, so reordering DeviceWifiStatus changes what pages read.
        if (status == null) {
            status = TmpEnum.DeviceWifiStatus.DeviceWifiStatus_Set;
        }
        complete(callback, true, String.valueOf(status.ordinal()));
    }

    /** The supported networks as the text of their TmpEnum.DeviceNetType bit mask. */
    public void getDeviceNetTypesSupported(final IPanelCallback callback) {
        // Cached net types are used as they stand. Otherwise fetchInfo stores them first, and the
        // mask is then built from the shadow.
        if (DeviceShadowMgr.getInstance().getDeviceSupportedNetTypesByIotId(iotId) != null) {
            complete(callback, true, netTypeMask());
            return;
        }
        DeviceShadowMgr.getInstance().fetchInfo(iotId, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object data) {
                boolean ok = CloudUtils.isOk(isSuccess, data);
                // On failure the page gets the cloud's answer rather than a mask.
                complete(callback, ok, ok ? netTypeMask() : data);
            }
        });
    }

    private String netTypeMask() {
        // The names in the stored JSON's data list go to formatDeviceNetType. An empty list still
        // produces an answer.
        JsonElement netTypes = JsonParser.parseString(DeviceShadowMgr.getInstance().getDeviceSupportedNetTypesByIotId(iotId))
                .getAsJsonObject().get("data");
        java.util.List<String> names = new java.util.ArrayList<>();
        if (netTypes != null && netTypes.isJsonArray()) {
            for (JsonElement name : netTypes.getAsJsonArray()) {
                names.add(name.getAsString());
            }
        }
        return String.valueOf(TmpEnum.DeviceNetType.formatDeviceNetType(names));
    }

    public void getTslByCache(IPanelCallback callback) {
        JsonElement tsl = DeviceShadowMgr.getInstance().shadow(iotId).tsl;
        if (tsl != null) {
            complete(callback, true, DeviceShadowMgr.answer(tsl.deepCopy()));
        } else {
            DeviceShadowMgr.getInstance().fetchTsl(iotId, callback(callback));
        }
    }

    public void getDetailInfoByCache(IPanelCallback callback) {
        JsonObject info = DeviceShadowMgr.getInstance().shadow(iotId).info;
        if (info != null) {
            complete(callback, true, DeviceShadowMgr.answer(info.deepCopy()));
        } else {
            DeviceShadowMgr.getInstance().fetchInfo(iotId, callback(callback));
        }
    }

    /** params: {"iotId":..,"items":{property: alias}}. */
    public void setPropertyAlias(String params, IPanelCallback callback) {
        Map<String, Object> request;
        try {
            request = requestParams(params);
        } catch (RuntimeException e) {
            complete(callback, false, new CommonError(-1, "bad params: " + params));
            return;
        }
        CloudUtils.request("/thing/properties/alias/set", "1.0.0", request, callback(callback));
    }

    private boolean refuseLocalOnly(IPanelCallback callback, PanelMethodExtraData extraData) {
        // The call's own extra data wins over the device default; with neither, nothing is
        // refused.
        PanelMethodExtraData data = extraData != null ? extraData : defaultExtraData;
        if (data != null && data.mChannelStrategy == TmpEnum.ChannelStrategy.LOCAL_CHANNEL_ONLY) {
            complete(callback, false, new CommonError(CODE_NO_LOCAL_CONNECTION, "device " + iotId + " has no local connection"));
            return true;
        }
        return false;
    }

    /** The request's JSON as params, with this device's iotId. */
    private Map<String, Object> requestParams(String params) {
        Map<String, Object> request = new HashMap<>();
        if (params != null && !params.trim().isEmpty()) {
            // Turned into plain Java values, so the cloud request carries maps, numbers and
            // strings rather than Gson elements.
            request = (Map<String, Object>) plain(JsonParser.parseString(params));
        }
        // Put last, so the device's own iotId overrides any iotId in the JSON.
        request.put("iotId", iotId);
        return request;
    }

    /** The JSON as maps, lists and values, with whole numbers kept whole. */
    static Object plain(JsonElement element) {
        if (element.isJsonObject()) {
            Map<String, Object> map = new java.util.LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), plain(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            java.util.List<Object> list = new java.util.ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(plain(item));
            }
            return list;
        }
        if (element.isJsonNull()) {
            return null;
        }
        com.google.gson.JsonPrimitive value = element.getAsJsonPrimitive();
        if (value.isBoolean()) {
            return value.getAsBoolean();
        }
        if (value.isString()) {
            return value.getAsString();
        }
        // Whole numbers of up to 18 digits always fit in a long and become Long; anything else
        // becomes Double. For example, 42 gives 42L, 3.5 gives 3.5, and 1e3 gives 1000.0 because
        // it does not match the pattern.
        return value.getAsString().matches("-?\\d{1,18}") ? (Object) value.getAsLong() : (Object) value.getAsDouble();
    }

    /**
     * Lets a null page callback be passed on to DeviceShadowMgr's fetches, which call their
     * callback without a null check.
     */
    private static IPanelCallback callback(final IPanelCallback callback) {
        return new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object data) {
                complete(callback, isSuccess, data);
            }
        };
    }

    private static void complete(IPanelCallback callback, boolean isSuccess, Object data) {
        if (callback != null) {
            callback.onComplete(isSuccess, data);
        }
    }

    static String payloadText(AMessage message) {
        // A message without data becomes an empty object, which has no iotId and so is dropped by
        // subAllEvents.
        if (message == null || message.data == null) {
            return "{}";
        }
        if (message.data instanceof byte[]) {
            // Byte payloads are decoded as UTF-8; any other data uses its toString.
            return new String((byte[]) message.data, java.nio.charset.StandardCharsets.UTF_8);
        }
        return message.data.toString();
    }

    static JsonObject parse(String payload) {
        try {
            JsonElement json = JsonParser.parseString(payload);
            // Anything not a JSON object, and text that fails to parse, becomes an empty object,
            // so callers need no null check.
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** The iotId a payload is about: its own, or that of its params. */
    static String iotIdOf(JsonObject payload) {
        if (payload.has("iotId")) {
            // A top-level iotId wins over one inside params.
            return payload.get("iotId").getAsString();
        }
        if (payload.has("params") && payload.get("params").isJsonObject()
                && payload.getAsJsonObject("params").has("iotId")) {
            return payload.getAsJsonObject("params").get("iotId").getAsString();
        }
        return null;
    }
}
