/*
 * Runs local-network discovery and connection over CoAP, and clears cloud control groups, all from
 * one shared instance. Each discovery answer goes through parse, which records the device in two
 * maps and builds what the listener receives. Those maps back getLocalAuthedDeviceDataList and
 * getFoundDevice until clearBasicDataList empties them, so a caller discovers devices before it
 * looks one up or connects. connect sends the discovery request to one address to check the
 * identity there; groupClear goes to the cloud through CloudUtils.
 */
package com.aliyun.alink.linksdk.tmp.api;

import com.aliyun.alink.linksdk.alcs.api.ICAConnectListener;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPConstant;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPContext;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPRequest;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPResponse;
import com.aliyun.alink.linksdk.alcs.coap.IAlcsCoAPReqHandler;
import com.aliyun.alink.linksdk.alcs.data.ica.ICADeviceInfo;
import com.aliyun.alink.linksdk.tmp.config.DeviceConfig;
import com.aliyun.alink.linksdk.tmp.data.devdetail.DevDTO;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.listener.IDevListener;
import com.aliyun.alink.linksdk.tmp.utils.CloudUtils;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tools.ALog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Makes devices, and finds devices on the local network: a discovery round broadcasts the CoAP
 * request GET /dev/core/service/dev, and each device that answers ({"code":200,"data":{"productKey",
 * "deviceName","iotId","modelType","port"}}) is reported and kept as found until cleared. A device found is
 * connected locally by asking it again at its address (connect).
 */
public class DeviceManager {
    public static final String TAG = "DeviceManager";
    /**
     * Both discovery and connect ask this resource, with the same payload.
     */
    public static final String DISCOVERY_URI = "/dev/core/service/dev";
    /**
     * The standard CoAP port, also used when an answer gives no port.
     */
    public static final int COAP_PORT = 5683;

    private static final DeviceManager INSTANCE = new DeviceManager();

    /**
     * Found devices are keyed "productKey/deviceName", so a device that answers again replaces its
     * own entry; absent fields join as "null".
     */
    private final Map<String, DevDTO> found = new ConcurrentHashMap<>();
    /** The devices found, by iotId: their identity and their address ("addr", else the one they answered from). */
    private final Map<String, ICADeviceInfo> located = new ConcurrentHashMap<>();
    /**
     * The flag of the most recent round; it is volatile so that stopDiscoverDevices on another
     * thread sees the latest one.
     */
    private volatile AtomicBoolean currentRound;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public IDevice createDevice(DeviceConfig config) {
        return new PanelDevice(config.getBasicData().getIotId());
    }

    /** One discovery round of timeoutMillis: each answer, then onSuccess(tag, null) at its end. */
    public void discoverDevices(final Object tag, boolean needAuth, long timeoutMillis, final IDevListener listener) {
        // Each round owns a flag that its handler captures; stopping clears only the latest
        // round's flag, so an earlier round still waiting keeps reporting.
        final AtomicBoolean round = new AtomicBoolean(true);
        currentRound = round;
        AlcsCoAP coAP = new AlcsCoAP();
        AlcsCoAPContext context = new AlcsCoAPContext();
        context.setAddress("255.255.255.255");
        context.setPort(COAP_PORT);
        // A timeout of zero or less becomes 1 ms.
        context.setWaitTime((int) Math.max(1, timeoutMillis));
        long contextId = coAP.createNewCoAPContext(context);
        // Sent non-confirmable, as CoAP requires for requests to many receivers.
        AlcsCoAPRequest request = new AlcsCoAPRequest(AlcsCoAPConstant.Code.GET, AlcsCoAPConstant.Type.NON);
        // A literal address needs no name lookup; should it fail, the error is only logged and the
        // request is still sent.
        try {
            request.setDestination(InetAddress.getByName("255.255.255.255"));
        } catch (java.net.UnknownHostException e) {
            ALog.e(TAG, "discoverDevices", e);
        }
        request.setDestinationPort(COAP_PORT);
        request.setURI(DISCOVERY_URI);
        request.setPayload("{\"id\":\"1\",\"version\":\"1.0\",\"method\":\"core.service.dev\",\"params\":{}}");
        coAP.sendRequest(contextId, request, new IAlcsCoAPReqHandler() {
            @Override
            public void onReqComplete(AlcsCoAPContext ctx, int status, AlcsCoAPResponse response) {
                // After a stop, or with no listener, answers are dropped before parse, so they are
                // not recorded either.
                if (!round.get() || listener == null) {
                    return;
                }
                // An error ends with onFail only, without the null marker.
                if (status == AlcsCoAP.STATUS_ERROR) {
                    listener.onFail(tag, new ErrorInfo(status, "discovery failed"));
                    return;
                }
                // Statuses other than OK and error skip straight to the null marker.
                if (status == AlcsCoAP.STATUS_OK) {
                    DevFoundOutputParams device = parse(response.getPayloadString(), response.getAddress());
                    if (device != null) {
                        listener.onSuccess(tag, device);
                    }
                }
                // Every completion that is not an error ends here, after any device it carried.
                listener.onSuccess(tag, null);
            }
        });
    }

    public void stopDiscoverDevices() {
        // Read once, so a round started meanwhile cannot be swapped in between the check and the
        // set.
        AtomicBoolean round = currentRound;
        if (round != null) {
            round.set(false);
        }
    }

    /** The devices found on the local network, as DevDTO JSON objects. */
    public JSONArray getLocalAuthedDeviceDataList() {
        // Each DevDTO goes through Gson to text and back into org.json; one that fails to convert
        // is logged and left out.
        JSONArray list = new JSONArray();
        for (DevDTO device : found.values()) {
            try {
                list.put(new JSONObject(GsonUtils.toJson(device)));
            } catch (JSONException e) {
                ALog.e(TAG, "getLocalAuthedDeviceDataList", e);
            }
        }
        return list;
    }

    public void clearBasicDataList() {
        found.clear();
        // Both maps are emptied together; getFoundDevice returns null until discovery finds
        // devices again.
        located.clear();
    }

    /** The device discovery found with this iotId, or null. */
    public ICADeviceInfo getFoundDevice(String iotId) {
        // A null iotId returns null here because ConcurrentHashMap rejects null keys with an
        // exception.
        return iotId == null ? null : located.get(iotId);
    }

    /**
     * Connects a device found on the local network: it is asked over CoAP (confirmable, at its address) who it is, and
     * the listener hears 200 once it answers as the same device, else the failure. The first commit holds no code
     * for the local authentication (ICAAuthPairs' access key and token), so no session key is agreed.
     */
    public void connect(final ICADeviceInfo device, final ICAConnectListener listener) {
        AlcsCoAP coAP = new AlcsCoAP();
        AlcsCoAPContext context = new AlcsCoAPContext();
        // Without a known ip the request falls back to broadcast.
        context.setAddress(device.ip != null ? device.ip : "255.255.255.255");
        context.setPort(COAP_PORT);
        context.setWaitTime(3000);
        long contextId = coAP.createNewCoAPContext(context);
        AlcsCoAPRequest request = new AlcsCoAPRequest(AlcsCoAPConstant.Code.GET, AlcsCoAPConstant.Type.CON);
        try {
            request.setDestination(InetAddress.getByName(context.getAddress()));
        } catch (java.net.UnknownHostException e) {
            // An unresolvable address reports -1, and nothing is sent.
            listener.onLoad(-1, "no address " + context.getAddress(), device);
            return;
        }
        request.setDestinationPort(COAP_PORT);
        request.setURI(DISCOVERY_URI);
        request.setPayload("{\"id\":\"1\",\"version\":\"1.0\",\"method\":\"core.service.dev\",\"params\":{}}");
        coAP.sendRequest(contextId, request, new IAlcsCoAPReqHandler() {
            @Override
            public void onReqComplete(AlcsCoAPContext ctx, int status, AlcsCoAPResponse response) {
                // A non-OK status, or an answer that answerData rejects, gives null here.
                JsonObject answer = status == AlcsCoAP.STATUS_OK ? answerData(response.getPayloadString()) : null;
                // The answer's productKey and deviceName are joined without a separator and
                // compared with getDevId; e.g. "a1" and "lamp" give "a1lamp".
                if (answer != null && device.getDevId().equals(text(answer, "productKey") + text(answer, "deviceName"))) {
                    listener.onLoad(200, "connected", device);
                } else {
                    // The code is 404 when the device answered OK but not as itself or not in a
                    // usable form, and 408 when no OK answer came.
                    listener.onLoad(status == AlcsCoAP.STATUS_OK ? 404 : 408, "device " + device + " did not answer as itself", device);
                }
            }
        });
    }

    /**
     * Empties a control group ({"controlGroupId": ..}) of its devices. A failure is a JSONObject
     * {"code","msg"}.
     */
    public void groupClear(JSONObject params, final IPanelCallback callback) {
        // optString with a null default turns a missing key into null, which ends with code -1.
        String groupId = params == null ? null : params.optString("controlGroupId", null);
        if (groupId == null) {
            fail(callback, -1, "no controlGroupId");
            return;
        }
        Map<String, Object> request = new HashMap<>();
        request.put("controlGroupId", groupId);
        // An empty iotIds list asks the cloud to leave the group with no devices.
        request.put("iotIds", new ArrayList<String>());
        CloudUtils.request("/living/devicegroup/devices/update", "1.0.0", request, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object data) {
                // CloudUtils judges success; on failure its code and message go to fail.
                if (CloudUtils.isOk(isSuccess, data)) {
                    callback.onComplete(true, data);
                } else {
                    com.aliyun.alink.linksdk.tmp.error.CommonError error = CloudUtils.error(data);
                    fail(callback, error.getCode(), error.getMsg());
                }
            }
        });
    }

    /**
     * Sends the code as text, e.g. -1 becomes "-1"; with a null callback the failure goes
     * unreported.
     */
    private static void fail(IPanelCallback callback, int code, String msg) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", String.valueOf(code));
            error.put("msg", msg);
        } catch (JSONException e) {
            ALog.e(TAG, "groupClear", e);
        }
        if (callback != null) {
            callback.onComplete(false, error);
        }
    }

    /** A device's answer's data ({"code":200,"data":{..}}), or null when it is none. */
    private static JsonObject answerData(String payload) {
        // Bad JSON, or a payload that is no object, throws a RuntimeException that is caught into
        // null.
        try {
            JsonObject answer = JsonParser.parseString(payload).getAsJsonObject();
            JsonElement data = answer.get("data");
            // && binds before ||, so the result is null when a code is present but not 200, or
            // when data is missing or is not an object; an answer without a code but with object
            // data is accepted.
            if (answer.has("code") && answer.get("code").getAsInt() != 200 || data == null || !data.isJsonObject()) {
                return null;
            }
            return data.getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private DevFoundOutputParams parse(String payload, String from) {
        try {
            JsonObject device = answerData(payload);
            if (device == null) {
                ALog.w(TAG, "not a discovery answer: " + payload);
                return null;
            }
            DevDTO dto = new DevDTO();
            dto.productKey = text(device, "productKey");
            dto.deviceName = text(device, "deviceName");
            dto.iotId = text(device, "iotId");
            dto.status = 1;
            // An "addr" field in the answer wins over the address the answer came from.
            String address = text(device, "addr") != null ? text(device, "addr") : from;
            found.put(dto.productKey + "/" + dto.deviceName, dto);
            // Without an iotId the device is listed but cannot be looked up by getFoundDevice.
            if (dto.iotId != null) {
                located.put(dto.iotId, new ICADeviceInfo(dto.productKey, dto.deviceName, address));
            }
            return new DevFoundOutputParams(dto.productKey, dto.deviceName, text(device, "modelType"),
                    address, device.has("port") ? device.get("port").getAsInt() : COAP_PORT);
        } catch (RuntimeException e) {
            ALog.w(TAG, "not a discovery answer: " + payload);
            return null;
        }
    }

    /**
     * Missing or JSON-null fields give null; getAsString throws on an array or object value.
     */
    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }
}
