/*
 * Keeps one mutable Shadow per iotId in a process-wide map and fills it from cloud answers and
 * from pushes. Each fetch method sends one cloud request and stores that answer's "data" into the
 * shadow only when the answer is OK. It then hands the answer on to the caller's callback, after
 * the shadow is updated. Readers such as getTsl, and PanelDevice's cache getters, look in the
 * shadow first and fall back to a fetch. answer wraps a stored value back into the cloud's answer
 * shape, so both paths look alike to a page. No method here removes a shadow once created.
 */
package com.aliyun.alink.linksdk.tmp.device.deviceshadow;

import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.request.other.GetDeviceNetTypesSupportedRequest;
import com.aliyun.alink.linksdk.tmp.error.CommonError;
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener;
import com.aliyun.alink.linksdk.tmp.utils.CloudUtils;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The device shadows: what the app last learnt of each device (details, supported networks,
 * thing model, properties, status, last event, Wi-Fi status), from the cloud and from pushes.
 */
public class DeviceShadowMgr {
    public static final String TAG = "DeviceShadowMgr";

    private static final DeviceShadowMgr INSTANCE = new DeviceShadowMgr();

    /** One device's shadow. Values are the cloud's "data" as JSON; null until learnt. */
    public static class Shadow {
        public JsonObject info;
        public String netTypes;
        public JsonElement tsl;
        public JsonObject properties;
        public JsonElement status;
        public JsonElement lastEvent;
        /**
         * Set only by setWifiStatus; no fetch fills it.
         */
        public TmpEnum.DeviceWifiStatus wifiStatus;
    }

    /**
     * Keyed by iotId. A ConcurrentHashMap allows reads without a lock, while creation goes through
     * the synchronized shadow method.
     */
    private final Map<String, Shadow> shadows = new ConcurrentHashMap<>();

    public static DeviceShadowMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two threads asking for a new iotId get the same Shadow rather than each
     * putting its own. A null iotId makes ConcurrentHashMap throw.
     */
    public synchronized Shadow shadow(String iotId) {
        Shadow shadow = shadows.get(iotId);
        if (shadow == null) {
            shadow = new Shadow();
            shadows.put(iotId, shadow);
        }
        return shadow;
    }

    public boolean isPropertyCached(String iotId) {
        // Looks in the map directly rather than through shadow, so asking does not create an empty
        // shadow. A null iotId counts as not cached.
        Shadow shadow = iotId == null ? null : shadows.get(iotId);
        return shadow != null && shadow.properties != null;
    }

    /**
     * The thing model as the cloud answers it ({"code":200,..,"data": model}); one not learnt yet is fetched first
     * (waiting up to 10 s). Null when the device has none or the cloud can't be reached.
     */
    public String getTsl(String iotId) {
        if (iotId == null) {
            return null;
        }
        // Only a model not learnt yet starts a fetch. The callback counts down on failure as well,
        // so the wait ends as soon as any answer comes.
        if (shadow(iotId).tsl == null) {
            final CountDownLatch fetched = new CountDownLatch(1);
            fetchTsl(iotId, new IPanelCallback() {
                @Override
                public void onComplete(boolean isSuccess, Object data) {
                    fetched.countDown();
                }
            });
            try {
                // Blocks the calling thread for at most 10 seconds. On timeout the shadow is read
                // as it stands; a later answer is still stored for the next call.
                fetched.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
        JsonElement tsl = shadow(iotId).tsl;
        // A model answered as "data": null is stored as JsonNull and reported as null. Because it
        // is not Java null, later calls do not fetch it again. Any other model is rewrapped, e.g.
        // {"code":200,"message":"success","data":{...}}.
        return tsl == null || tsl.isJsonNull() ? null : answer(tsl);
    }

    /** The supported networks as GetDeviceNetTypesSupportedResponse JSON, or null when not fetched yet. */
    public String getDeviceSupportedNetTypesByIotId(String iotId) {
        // Only reads the shadow and never fetches; the overload with a listener is the one that
        // fetches.
        Shadow shadow = iotId == null ? null : shadows.get(iotId);
        return shadow == null ? null : shadow.netTypes;
    }

    /** Fetches the device's details and with them its supported networks; the listener (may be null) gets that JSON. */
    public void getDeviceSupportedNetTypesByIotId(final String iotId, final IProcessListener listener) {
        fetchInfo(iotId, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object data) {
                // With no listener the fetch still refreshes the shadow.
                if (listener == null) {
                    return;
                }
                if (CloudUtils.isOk(isSuccess, data)) {
                    // Reads what fetchInfo has just stored. If the answer's data was not an
                    // object, this is an earlier value or null.
                    listener.onSuccess(getDeviceSupportedNetTypesByIotId(iotId));
                } else {
                    listener.onFail(new ErrorInfo(CloudUtils.error(data)));
                }
            }
        });
    }

    /**
     * Fetches the device's details, thing model, properties and status anew (and its Wi-Fi status
     * for UPDATE_OPTION_ALL, which the app itself keeps); the listener hears once all have come.
     */
    public void refreshDeviceShadow(final String iotId, UpdateParam param, final IProcessListener listener) {
        // Four fetches follow, each counting one answer. Whichever answer brings the count to zero
        // reports, in any arrival order.
        final AtomicInteger left = new AtomicInteger(4);
        // Locked on itself because answers may come on different threads.
        final List<CommonError> errors = new ArrayList<>();
        IPanelCallback each = new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object data) {
                if (!CloudUtils.isOk(isSuccess, data)) {
                    synchronized (errors) {
                        errors.add(CloudUtils.error(data));
                    }
                }
                // decrementAndGet lets exactly one answer see zero, so the listener hears once
                // even when answers race.
                if (left.decrementAndGet() == 0 && listener != null) {
                    if (errors.isEmpty()) {
                        listener.onSuccess(iotId);
                    } else {
                        // Only the first error recorded is reported. For example, if properties
                        // and status both fail, the one whose answer arrived first is reported.
                        listener.onFail(new ErrorInfo(errors.get(0)));
                    }
                }
            }
        };
        // The Wi-Fi status is not fetched. The refresh only logs the value the app set and leaves
        // it unchanged.
        if (param != null && param.updateType == TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL) {
            ALog.d(TAG, "refreshDeviceShadow wifi status kept: " + shadow(iotId).wifiStatus);
        }
        fetchInfo(iotId, each);
        fetchTsl(iotId, each);
        fetchProperties(iotId, each);
        fetchStatus(iotId, each);
    }

    public void fetchInfo(final String iotId, final IPanelCallback callback) {
        CloudUtils.request("/thing/info/get", "1.0.2", params(iotId), new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object data) {
                if (CloudUtils.isOk(isSuccess, data)) {
                    JsonElement info = dataOf(data);
                    // An answer whose data is not an object leaves both info and netTypes as they
                    // were.
                    if (info != null && info.isJsonObject()) {
                        Shadow shadow = shadow(iotId);
                        shadow.info = info.getAsJsonObject();
                        GetDeviceNetTypesSupportedRequest.GetDeviceNetTypesSupportedResponse netTypes =
                                new GetDeviceNetTypesSupportedRequest.GetDeviceNetTypesSupportedResponse();
                        netTypes.data = new ArrayList<>();
                        // The net types list is rebuilt from the single "netType" field. For
                        // example, "netType":"X" gives a data list ["X"], and a missing or null
                        // field gives an empty list.
                        if (shadow.info.has("netType") && !shadow.info.get("netType").isJsonNull()) {
                            netTypes.data.add(shadow.info.get("netType").getAsString());
                        }
                        shadow.netTypes = GsonUtils.toJson(netTypes);
                    }
                }
                // Called after the shadow is updated, so the callback can read the new values from
                // the shadow straight away.
                callback.onComplete(isSuccess, data);
            }
        });
    }

    public void fetchTsl(final String iotId, final IPanelCallback callback) {
        CloudUtils.request(CloudUtils.PATH_TSL_GET, "1.0.2", params(iotId), new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object data) {
                if (CloudUtils.isOk(isSuccess, data)) {
                    // Stores whatever "data" holds, JsonNull included, so a device with no model
                    // is remembered as such.
                    shadow(iotId).tsl = dataOf(data);
                }
                callback.onComplete(isSuccess, data);
            }
        });
    }

    public void fetchProperties(final String iotId, final IPanelCallback callback) {
        CloudUtils.request("/thing/properties/get", "1.0.2", params(iotId), new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object data) {
                if (CloudUtils.isOk(isSuccess, data)) {
                    JsonElement properties = dataOf(data);
                    // Data that is missing or not an object becomes an empty object. So
                    // isPropertyCached turns true after any successful fetch.
                    shadow(iotId).properties = properties != null && properties.isJsonObject()
                            ? properties.getAsJsonObject() : new JsonObject();
                }
                callback.onComplete(isSuccess, data);
            }
        });
    }

    public void fetchStatus(final String iotId, final IPanelCallback callback) {
        CloudUtils.request("/thing/status/get", "1.0.2", params(iotId), new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object data) {
                if (CloudUtils.isOk(isSuccess, data)) {
                    shadow(iotId).status = dataOf(data);
                }
                callback.onComplete(isSuccess, data);
            }
        });
    }

    /** A property push or a property set: {name: {"value":..,"time":..}} or {name: value}. */
    public void updateProperties(String iotId, JsonObject items) {
        Shadow shadow = shadow(iotId);
        // Locks the shadow so concurrent pushes and sets merge into the one properties object.
        synchronized (shadow) {
            if (shadow.properties == null) {
                shadow.properties = new JsonObject();
            }
            for (Map.Entry<String, JsonElement> item : items.entrySet()) {
                JsonElement value = item.getValue();
                // Items already shaped like a push pass through as they are. A bare value is
                // wrapped with the current time, e.g. {"power":1} becomes
                // {"power":{"value":1,"time":now in ms}}. An object without "value" counts as a
                // bare value.
                if (!value.isJsonObject() || !value.getAsJsonObject().has("value")) {
                    JsonObject wrapped = new JsonObject();
                    wrapped.add("value", value);
                    wrapped.addProperty("time", System.currentTimeMillis());
                    value = wrapped;
                }
                // add replaces only the entry of the same name; other properties stay.
                shadow.properties.add(item.getKey(), value);
            }
        }
    }

    /**
     * Plain replacement without a lock; the last write wins.
     */
    public void updateStatus(String iotId, JsonElement status) {
        shadow(iotId).status = status;
    }

    public void updateLastEvent(String iotId, JsonElement event) {
        shadow(iotId).lastEvent = event;
    }

    public void setWifiStatus(String iotId, TmpEnum.DeviceWifiStatus status) {
        shadow(iotId).wifiStatus = status;
    }

    /**
     * Every fetch sends only the iotId.
     */
    public static Map<String, Object> params(String iotId) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        return params;
    }

    /** The "data" of an answer CloudUtils handed on. */
    public static JsonElement dataOf(Object answerJson) {
        // String.valueOf turns a null answer into the text "null", which parses to JsonNull and
        // gives null here. Text that is not JSON makes parseString throw.
        JsonElement whole = JsonParser.parseString(String.valueOf(answerJson));
        return whole.isJsonObject() ? whole.getAsJsonObject().get("data") : null;
    }

    /** An answer of the shadow's own, shaped like the cloud's. */
    public static String answer(JsonElement data) {
        JsonObject whole = new JsonObject();
        // The fixed code and message make a shadow answer look like a successful cloud answer to
        // callers that check them.
        whole.addProperty("code", 200);
        whole.addProperty("message", "success");
        whole.add("data", data);
        return whole.toString();
    }
}
