/*
 * Holds the single persistent connection id and routes two things through it. Notify listeners are
 * handed to CmpNotifyManager. Publish requests are not written to a socket: send turns each into a
 * cloud API call whose path is the topic and whose params come from the payload. The answer is
 * repacked as JSON text with code, message and data, so callers such as GatewayChannel can read
 * the data member back out.
 */
package com.aliyun.alink.linksdk.cmp.api;

import com.aliyun.alink.linksdk.channel.core.persistent.PersistentNet;
import com.aliyun.alink.linksdk.cmp.connect.channel.MqttPublishRequest;
import com.aliyun.alink.linksdk.cmp.connect.channel.PersistentConnectInfo;
import com.aliyun.alink.linksdk.cmp.core.base.AConnectInfo;
import com.aliyun.alink.linksdk.cmp.core.base.ARequest;
import com.aliyun.alink.linksdk.cmp.core.base.AResponse;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectNotifyListener;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectSendListener;
import com.aliyun.alink.linksdk.tmp.connect.entity.cmp.CmpNotifyManager;
import com.aliyun.alink.linksdk.tmp.utils.CloudUtils;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

/**
 * The connection manager. Its one connection is the persistent connection to the cloud (the
 * device channel, PersistentNet), which registering a notify listener on it opens.
 */
public class ConnectSDK {
    /**
     * The only id for which getConnectInfo gives info and for which registerNofityListener opens a
     * connection.
     */
    public static final String PERSISTENT_CONNECT_ID = "LINK_DEAFULT";

    private static final ConnectSDK INSTANCE = new ConnectSDK();

    /**
     * One info object, returned for every persistent-id lookup; this class never sets its fields.
     */
    private final PersistentConnectInfo persistentConnectInfo = new PersistentConnectInfo();

    public static ConnectSDK getInstance() {
        return INSTANCE;
    }

    public String getPersistentConnectId() {
        return PERSISTENT_CONNECT_ID;
    }

    /** The connection's info; the persistent connection's names no device identity of its own. */
    public AConnectInfo getConnectInfo(String connectId) {
        // Any other id gives null.
        return PERSISTENT_CONNECT_ID.equals(connectId) ? persistentConnectInfo : null;
    }

    /** Registers a listener on a connection, and opens the persistent connection when it is the one. */
    public void registerNofityListener(String connectId, IConnectNotifyListener listener) {
        // The listener is registered for any id, but only the persistent id triggers a connect.
        CmpNotifyManager.getInstance().registerNotifyListener(connectId, listener);
        if (PERSISTENT_CONNECT_ID.equals(connectId)) {
            PersistentNet.getInstance().connect(connectId);
        }
    }

    public void unregisterNofityListener(IConnectNotifyListener listener) {
        // Unregisters by listener alone, with no connection id.
        CmpNotifyManager.getInstance().unregisterNotifyListener(listener);
    }

    /** Publishes a message: its topic is the cloud path it is posted to, its payload the params. */
    public void send(final ARequest request, final IConnectSendListener listener) {
        // Only MqttPublishRequest is handled; any other request fails with code -1 through the
        // listener.
        if (!(request instanceof MqttPublishRequest)) {
            fail(request, listener, -1, "unsupported request " + request);
            return;
        }
        MqttPublishRequest publish = (MqttPublishRequest) request;
        Map<String, Object> params = new HashMap<>();
        // A string payload is parsed as JSON and falls back to a string primitive; other payloads
        // go through CloudUtils.toJson.
        JsonElement payload = publish.payloadObj instanceof String
                ? parseOrText((String) publish.payloadObj) : CloudUtils.toJson(publish.payloadObj);
        // A JSON object becomes the params map, with Gson reading its numbers as Double. Anything
        // else is sent unchanged under the single key payload, so the text [1,2] gives
        // {"payload":"[1,2]"}.
        if (payload.isJsonObject()) {
            params = new Gson().fromJson(payload, params.getClass());
        } else {
            params.put("payload", publish.payloadObj);
        }
        // The topic is used as the API path, with version 1.0.0 and iotAuth authentication.
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath(publish.topic)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                fail(request, listener, -1, String.valueOf(e));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Any code other than 200 fails with that code and the answer's message.
                if (ioTResponse.getCode() != 200) {
                    fail(request, listener, ioTResponse.getCode(), ioTResponse.getMessage());
                    return;
                }
                if (listener != null) {
                    // Repacks the answer as JSON text with the code as a string, e.g.
                    // {"code":"200","message":..,"data":{..}}, which callers parse to get data.
                    JsonObject whole = new JsonObject();
                    whole.addProperty("code", String.valueOf(ioTResponse.getCode()));
                    whole.addProperty("message", ioTResponse.getMessage());
                    whole.add("data", CloudUtils.toJson(ioTResponse.getData()));
                    AResponse response = new AResponse();
                    response.data = whole.toString();
                    listener.onResponse(request, response);
                }
            }
        });
    }

    private static JsonElement parseOrText(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException notJson) {
            return new JsonPrimitive(text);
        }
    }

    private static void fail(ARequest request, IConnectSendListener listener, int code, String message) {
        if (listener != null) {
            AError error = new AError();
            error.setCode(code);
            error.setMsg(message);
            listener.onFailure(request, error);
        }
    }
}
