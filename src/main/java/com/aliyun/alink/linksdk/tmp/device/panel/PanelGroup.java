/*
 * Sends one group request to each member device and gathers the per-device answers into a single
 * reply. toEachDevice reads the current groupId once and parses the caller's params into a map.
 * devices then asks the cloud for the group's iotIds, and one cloud request goes out per iotId.
 * Answers land in a shared JsonArray, and an AtomicInteger counts the requests still open; the
 * answer that brings it to zero calls finish, which builds the overall reply. Event pushes use a
 * separate path: at most one listener per instance is registered on the persistent connection, and
 * each new subscription replaces the previous one.
 */
package com.aliyun.alink.linksdk.tmp.device.panel;

import com.aliyun.alink.linksdk.cmp.api.ConnectSDK;
import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.cmp.core.base.ConnectState;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectNotifyListener;
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelGroupEventCallback;
import com.aliyun.alink.linksdk.tmp.error.CommonError;
import com.aliyun.alink.linksdk.tmp.utils.CloudUtils;
import com.aliyun.alink.linksdk.tools.ALog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A control group of devices: a property set or service call goes to every device of the group
 * (as the cloud lists them), and the answer gathers theirs. Every callback gets JSON text
 * {"code":..,"message":..,"data":[{"iotId":..,"code":..,"message":..},..]}; code is 200 when every
 * device took the request.
 */
public class PanelGroup {
    public static final String TAG = "PanelGroup";
    public static final String PATH_GROUP_DEVICES = "/living/alcs/localgroup/device/query";

    /**
     * Each request and subscription reads this once, so calling setGroupId while one is running
     * does not change the group it targets.
     */
    private volatile String groupId;
    /**
     * The listener this instance has registered, or null when it is not subscribed; unsubAllEvents
     * relies on it to unregister.
     */
    private IConnectNotifyListener eventListener;

    public PanelGroup(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    /** params: {"identifier":..,"args":{..}} (a controlGroupId or iotId in them is not passed on). */
    public void invokeGroupService(String params, IPanelCallback callback, PanelMethodExtraData extraData) {
        toEachDevice(CloudUtils.PATH_SERVICE_INVOKE, params, callback);
    }

    /** params: {"items":{name: value}}. */
    public void setGroupProperties(String params, IPanelCallback callback, PanelMethodExtraData extraData) {
        toEachDevice("/thing/properties/set", params, callback);
    }

    /** The group's local state: no device of it is connected locally. */
    public void getLocalState(IPanelCallback callback) {
        // Built locally without any request, so it always reports success with localState 0; a
        // null groupId is written as JSON null.
        JsonObject state = new JsonObject();
        state.addProperty("controlGroupId", groupId);
        state.addProperty("localState", 0);
        if (callback != null) {
            callback.onComplete(true, answer(200, "success", state));
        }
    }

    /** Subscribes to the group's pushes on the device channel (topics with "group/" about this group). */
    public void subAllEvents(final IPanelGroupEventCallback eventCallback, IPanelCallback callback, PanelMethodExtraData extraData) {
        // Dropping the earlier listener first keeps at most one registered, so a repeated
        // subscribe does not deliver each push twice.
        unsubAllEvents(null, null);
        // Pushes are matched against the group at subscribe time; after setGroupId, nothing
        // changes until subscribe is called again.
        final String subscribedGroupId = groupId;
        eventListener = new IConnectNotifyListener() {
            @Override
            public void onNotify(String connectId, String topic, AMessage message) {
                String payload = PanelDevice.payloadText(message);
                JsonObject json = PanelDevice.parse(payload);
                String about = json.has("controlGroupId") ? json.get("controlGroupId").getAsString()
                        : json.has("groupId") ? json.get("groupId").getAsString() : null;
                // A push naming another group, or naming none (about is null), is dropped without
                // notice.
                if (subscribedGroupId != null && subscribedGroupId.equals(about) && eventCallback != null) {
                    eventCallback.onNotify(subscribedGroupId, topic, payload);
                }
            }

            @Override
            public boolean shouldHandle(String connectId, String topic) {
                // This is only a coarse topic filter; onNotify still checks the group id in the
                // payload.
                return topic != null && topic.contains("group/");
            }

            @Override
            public void onConnectStateChange(String connectId, ConnectState connectState) {
            }
        };
        ConnectSDK.getInstance().registerNofityListener(ConnectSDK.getInstance().getPersistentConnectId(), eventListener);
        if (callback != null) {
            // Success is reported as soon as the listener is registered, with null data and no
            // cloud call.
            callback.onComplete(true, null);
        }
    }

    public void unsubAllEvents(IPanelCallback callback, PanelMethodExtraData extraData) {
        if (eventListener != null) {
            ConnectSDK.getInstance().unregisterNofityListener(eventListener);
            eventListener = null;
        }
        if (callback != null) {
            callback.onComplete(true, null);
        }
    }

    private void toEachDevice(final String path, String params, final IPanelCallback callback) {
        final String currentGroupId = groupId;
        final Map<String, Object> request = new HashMap<>();
        try {
            // Null or blank params leave the map empty, so each device gets a request carrying
            // only its iotId.
            if (params != null && !params.trim().isEmpty()) {
                request.putAll((Map<String, Object>) PanelDevice.plain(JsonParser.parseString(params)));
            }
        } catch (RuntimeException e) {
            complete(callback, false, answer(-1, "bad params: " + params, null));
            return;
        }
        // These ids are removed so that the iotId set per device below is the only target; a
        // caller's iotId cannot redirect the request.
        request.remove("controlGroupId");
        request.remove("groupId");
        request.remove("iotId");
        // This check runs after parsing, so bad params are reported before a missing group id.
        if (currentGroupId == null) {
            complete(callback, false, answer(-1, "no group id", null));
            return;
        }
        devices(currentGroupId, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object data) {
                if (!isSuccess) {
                    // The cloud's failure data from devices becomes a CommonError, and its code
                    // and message go into the reply.
                    CommonError error = CloudUtils.error(data);
                    complete(callback, false, answer(error.getCode(), error.getMsg(), null));
                    return;
                }
                @SuppressWarnings("unchecked")
                List<String> iotIds = (List<String>) data;
                // An empty member list fails with -1 and an empty data array, and no device
                // requests are sent.
                if (iotIds.isEmpty()) {
                    complete(callback, false, answer(-1, "group " + currentGroupId + " has no devices", new JsonArray()));
                    return;
                }
                final JsonArray results = new JsonArray();
                // Holds the number of answers still open; only the answer that takes it to zero
                // calls finish, so finish runs once.
                final AtomicInteger left = new AtomicInteger(iotIds.size());
                for (final String iotId : iotIds) {
                    // Each device gets its own copy of the request, so the maps differ only in
                    // iotId.
                    Map<String, Object> one = new HashMap<>(request);
                    one.put("iotId", iotId);
                    CloudUtils.request(path, "1.0.2", one, new IPanelCallback() {
                        @Override
                        public void onComplete(boolean isSuccess, Object answer) {
                            JsonObject result = new JsonObject();
                            result.addProperty("iotId", iotId);
                            // The code comes from CloudUtils.error for successful and failed
                            // answers alike; finish counts only 200 as taken.
                            result.addProperty("code", CloudUtils.error(answer).getCode());
                            result.addProperty("message", CloudUtils.error(answer).getMsg());
                            // Answers may arrive on different threads, so adds are synchronized;
                            // entries follow arrival order, not the order of iotIds.
                            synchronized (results) {
                                results.add(result);
                            }
                            // Each answer is added before its decrement, so the answer that
                            // reaches zero sees every result in the array.
                            if (left.decrementAndGet() == 0) {
                                finish(results, callback);
                            }
                        }
                    });
                }
            }
        });
    }

    private static void finish(JsonArray results, IPanelCallback callback) {
        // Example: codes 200, 200 and 500 give failed = 1, so the reply is false with code 500,
        // message "1 of 3 devices failed", and all three entries.
        int failed = 0;
        for (JsonElement result : results) {
            if (result.getAsJsonObject().get("code").getAsInt() != 200) {
                failed++;
            }
        }
        ALog.d(TAG, "group request done, failed " + failed + " of " + results.size());
        if (failed == 0) {
            complete(callback, true, answer(200, "success", results));
        } else {
            complete(callback, false, answer(firstFailure(results), failed + " of " + results.size() + " devices failed", results));
        }
    }

    /**
     * Returns the first non-200 code in arrival order; the -1 fallback is never reached from
     * finish, which calls this only when failed > 0.
     */
    private static int firstFailure(JsonArray results) {
        for (JsonElement result : results) {
            int code = result.getAsJsonObject().get("code").getAsInt();
            if (code != 200) {
                return code;
            }
        }
        return -1;
    }

    /** The iotIds of the group's devices, as the cloud lists them. */
    private static void devices(String groupId, final IPanelCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("controlGroupId", groupId);
        CloudUtils.request(PATH_GROUP_DEVICES, "1.0.0", params, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object data) {
                // On failure the cloud's data passes through unchanged, and toEachDevice turns it
                // into the error reply.
                if (!CloudUtils.isOk(isSuccess, data)) {
                    callback.onComplete(false, data);
                    return;
                }
                List<String> iotIds = new ArrayList<>();
                JsonElement devices = JsonParser.parseString(String.valueOf(data)).getAsJsonObject().get("data");
                // Accepts the device list either directly under "data" or one level deeper under
                // "data.data".
                if (devices != null && devices.isJsonObject() && devices.getAsJsonObject().has("data")) {
                    devices = devices.getAsJsonObject().get("data");
                }
                if (devices != null && devices.isJsonArray()) {
                    for (JsonElement device : devices.getAsJsonArray()) {
                        // Entries without an iotId are skipped, so a reply made only of such
                        // entries counts as a group with no devices.
                        if (device.isJsonObject() && device.getAsJsonObject().has("iotId")) {
                            iotIds.add(device.getAsJsonObject().get("iotId").getAsString());
                        }
                    }
                }
                callback.onComplete(true, iotIds);
            }
        });
    }

    /**
     * Data is left out when null, so error replies such as "bad params" have no "data" key.
     */
    private static String answer(int code, String message, JsonElement data) {
        JsonObject whole = new JsonObject();
        whole.addProperty("code", code);
        whole.addProperty("message", message);
        if (data != null) {
            whole.add("data", data);
        }
        return whole.toString();
    }

    /**
     * A null callback makes every outcome a silent no-op.
     */
    private static void complete(IPanelCallback callback, boolean isSuccess, Object data) {
        if (callback != null) {
            callback.onComplete(isSuccess, data);
        }
    }
}
