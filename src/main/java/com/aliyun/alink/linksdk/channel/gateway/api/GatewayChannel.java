/*
 * Runs the phone as a gateway over the one persistent connection that all callers share. Outgoing
 * work is built into a Gson object by json and published through publish via ConnectSDK.send: a
 * request from asyncSendRequest, or a sub-device's login or upload. The answer's data member then
 * comes back through an Answer adapted to the caller's listener. Incoming messages go the other
 * way: each downstream listener is wrapped in an IConnectNotifyListener registered with
 * ConnectSDK. It gets a message only when the topic is in the subscribed set that
 * SubDeviceChannel's subscribe and unSubscribe edit.
 */
package com.aliyun.alink.linksdk.channel.gateway.api;

import com.aliyun.alink.linksdk.channel.core.persistent.PersistentNet;
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceActionListener;
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceChannel;
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceConnectListener;
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.SubDeviceInfo;
import com.aliyun.alink.linksdk.cmp.api.ConnectSDK;
import com.aliyun.alink.linksdk.cmp.connect.channel.MqttPublishRequest;
import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.cmp.core.base.ARequest;
import com.aliyun.alink.linksdk.cmp.core.base.AResponse;
import com.aliyun.alink.linksdk.cmp.core.base.ConnectState;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectNotifyListener;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectSendListener;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The phone as a gateway for its sub-devices, on the persistent connection: a request or a
 * sub-device's data is published on its topic (ConnectSDK.send), and the messages the cloud sends
 * down on subscribed topics reach the downstream listeners.
 */
public class GatewayChannel implements IGatewayChannel {
    /**
     * The single instance. subscribed and listeners are instance fields, so every sub-device
     * channel and downstream listener shares them.
     */
    private static final GatewayChannel INSTANCE = new GatewayChannel();

    /**
     * Topics any sub-device subscribed to, matched exactly in shouldHandle. It is a concurrent key
     * set because subscribe calls edit it while notify callbacks read it.
     */
    private final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    /**
     * Maps each app listener to the wrapper registered for it with ConnectSDK. A listener thus has
     * at most one live wrapper, and unRegisterDownstreamListener can find the one to remove.
     */
    private final Map<IGatewayDownstreamListener, IConnectNotifyListener> listeners = new ConcurrentHashMap<>();

    public static IGatewayChannel getInstance() {
        return INSTANCE;
    }

    @Override
    public GatewayConnectState getGatewayConnectState() {
        // Asking for the state first asks PersistentNet to connect, so this call can start a
        // connection. Any state other than the three named ones reads as DISCONNECTED.
        PersistentNet.getInstance().connect(ConnectSDK.getInstance().getPersistentConnectId());
        switch (PersistentNet.getInstance().getConnectState()) {
            case CONNECTED:
                return GatewayConnectState.CONNECTED;
            case CONNECTING:
                return GatewayConnectState.CONNECTING;
            case CONNECTFAIL:
                return GatewayConnectState.CONNECTFAIL;
            default:
                return GatewayConnectState.DISCONNECTED;
        }
    }

    /** Adds the sub-device: its channel logs it in (online) with the client id and signature the listener gives. */
    @Override
    public void addSubDeviceForILopGlobal(SubDeviceInfo info, ISubDeviceConnectListener listener) {
        // Reports success at once with a new channel and sends nothing. The login happens only
        // when the caller calls online on that channel, using the credentials this same listener
        // supplies.
        listener.onConnectResult(true, new SubDeviceChannel(info, listener), null);
    }

    @Override
    public void asyncSendRequest(String topic, String method, Map<String, Object> options, Object params, final IGatewayRequestListener listener) {
        // Builds {"method": method, "params": ...}. A null params becomes an empty object, and a
        // JSON string is parsed rather than sent quoted.
        JsonObject payload = new JsonObject();
        payload.addProperty("method", method);
        payload.add("params", json(params));
        publish(topic, payload, new Answer() {
            @Override
            public void onAnswer(AError error, String data) {
                // On success the listener gets the answer's data member as JSON text, or null when
                // the answer has none.
                if (error != null) {
                    listener.onFailure(error);
                } else {
                    listener.onSuccess(data);
                }
            }
        });
    }

    @Override
    public void registerDownstreamListener(final boolean needUISafety, final IGatewayDownstreamListener listener) {
        IConnectNotifyListener notifyListener = new IConnectNotifyListener() {
            @Override
            public void onNotify(String connectId, final String topic, AMessage message) {
                // Downstream listeners always get bytes. No message or no payload gives an empty
                // array, bytes pass as they are, and anything else is its toString in UTF-8.
                final byte[] data = message == null || message.data == null ? new byte[0]
                        : message.data instanceof byte[] ? (byte[]) message.data
                        : message.data.toString().getBytes(StandardCharsets.UTF_8);
                Runnable command = new Runnable() {
                    @Override
                    public void run() {
                        listener.onCommand(topic, data);
                    }
                };
                // With needUISafety the call is posted to the main thread; otherwise it runs on
                // the thread that delivered the notify.
                if (needUISafety) {
                    ThreadTools.runOnUiThread(command);
                } else {
                    command.run();
                }
            }

            @Override
            public boolean shouldHandle(String connectId, String topic) {
                // A message reaches this listener only when a sub-device subscribed to exactly
                // this topic and the app listener also accepts it.
                return subscribed.contains(topic) && listener.shouldHandle(topic);
            }

            @Override
            public void onConnectStateChange(String connectId, ConnectState connectState) {
            }
        };
        // Registering the same listener again replaces its wrapper and unregisters the old one, so
        // the listener is not called twice per message.
        IConnectNotifyListener previous = listeners.put(listener, notifyListener);
        if (previous != null) {
            ConnectSDK.getInstance().unregisterNofityListener(previous);
        }
        // Registering on the persistent id also makes ConnectSDK open that connection.
        ConnectSDK.getInstance().registerNofityListener(ConnectSDK.getInstance().getPersistentConnectId(), notifyListener);
    }

    @Override
    public void unRegisterDownstreamListener(IGatewayDownstreamListener listener) {
        // A null or never-registered listener is ignored.
        IConnectNotifyListener notifyListener = listener == null ? null : listeners.remove(listener);
        if (notifyListener != null) {
            ConnectSDK.getInstance().unregisterNofityListener(notifyListener);
        }
    }

    /** One sub-device's channel. */
    private class SubDeviceChannel implements ISubDeviceChannel {
        private final SubDeviceInfo info;
        private final ISubDeviceConnectListener connectListener;

        SubDeviceChannel(SubDeviceInfo info, ISubDeviceConnectListener connectListener) {
            this.info = info;
            this.connectListener = connectListener;
        }

        @Override
        public void online(ISubDeviceActionListener listener) {
            JsonObject params = new JsonObject();
            params.addProperty("productKey", info.productKey);
            params.addProperty("deviceName", info.deviceName);
            params.addProperty("clientId", connectListener.getClientId());
            params.addProperty("signMethod", connectListener.getSignMethod());
            params.addProperty("sign", connectListener.getSignValue());
            // cleanSession is sent only when resetFlag is set, and it carries the flag's text as
            // it is.
            if (info.resetFlag != null) {
                params.addProperty("cleanSession", info.resetFlag);
            }
            // Extra sign data goes in last. JsonObject.add replaces an existing member, so an
            // extra key such as sign overrides the value set above.
            if (connectListener.getSignExtraData() != null) {
                for (Map.Entry<String, Object> extra : connectListener.getSignExtraData().entrySet()) {
                    params.add(extra.getKey(), json(extra.getValue()));
                }
            }
            // For product key pk and device name dn, the login is posted to
            // /ext/session/pk/dn/combine/login.
            publish("/ext/session/" + info.productKey + "/" + info.deviceName + "/combine/login", params, action(listener));
        }

        @Override
        public void uploadData(String topic, Object payload, ISubDeviceActionListener listener) {
            JsonElement data = json(payload);
            // A payload that is not a JSON object is wrapped, so 5 becomes {"payload":5}, because
            // publish takes an object.
            publish(topic, data.isJsonObject() ? data.getAsJsonObject() : wrap(data), action(listener));
        }

        @Override
        public void subscribe(String topic, ISubDeviceActionListener listener) {
            // Only the shared local set changes and success is reported at once. The topic then
            // passes shouldHandle for every downstream listener, not only this sub-device's.
            subscribed.add(topic);
            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        public void unSubscribe(String topic, ISubDeviceActionListener listener) {
            // Removes the topic for all sub-devices, even if another one subscribed to it as well.
            subscribed.remove(topic);
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    interface Answer {
        void onAnswer(AError error, String data);
    }

    /**
     * Sub-device listeners get no data, only success or failure. A null listener means the answer
     * is ignored.
     */
    private static Answer action(final ISubDeviceActionListener listener) {
        return new Answer() {
            @Override
            public void onAnswer(AError error, String data) {
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onFailed(error);
                } else {
                    listener.onSuccess();
                }
            }
        };
    }

    private static void publish(String topic, JsonObject payload, final Answer answer) {
        MqttPublishRequest request = new MqttPublishRequest();
        request.topic = topic;
        request.isRPC = true;
        // The payload goes as JSON text; ConnectSDK.send parses it back into params.
        request.payloadObj = payload.toString();
        ConnectSDK.getInstance().send(request, new IConnectSendListener() {
            @Override
            public void onResponse(ARequest aRequest, AResponse aResponse) {
                // aResponse.data is the text ConnectSDK.send builds,
                // {"code":..,"message":..,"data":..}; only the data member is passed on.
                JsonElement whole = JsonParser.parseString(String.valueOf(aResponse.data));
                JsonElement data = whole.isJsonObject() ? whole.getAsJsonObject().get("data") : null;
                answer.onAnswer(null, data == null ? null : data.toString());
            }

            @Override
            public void onFailure(ARequest aRequest, AError error) {
                // Failures arrive here with ConnectSDK's code and message, including an answer
                // whose code is not 200.
                answer.onAnswer(error, null);
            }
        });
    }

    private static JsonObject wrap(JsonElement data) {
        JsonObject wrapped = new JsonObject();
        wrapped.add("payload", data);
        return wrapped;
    }

    /** JSON text, a JSON object of any library or a plain object, as a Gson tree. */
    private static JsonElement json(Object value) {
        // A null value becomes an empty object, so params and uploads are never JSON null.
        if (value == null) {
            return new JsonObject();
        }
        // A string is used as parsed JSON when it parses; text that fails to parse becomes a
        // string primitive.
        if (value instanceof String) {
            try {
                return JsonParser.parseString((String) value);
            } catch (RuntimeException notJson) {
                return new com.google.gson.JsonPrimitive((String) value);
            }
        }
        if (value instanceof Map || value instanceof Iterable || value instanceof Number || value instanceof Boolean) {
            return new Gson().toJsonTree(value);
        }
        try {
            // For any other object, a toString that is a JSON object or array is used as parsed,
            // as with another library's JSON object. Otherwise Gson serializes the object's
            // fields.
            JsonElement parsed = JsonParser.parseString(value.toString());
            if (parsed.isJsonObject() || parsed.isJsonArray()) {
                return parsed;
            }
        } catch (RuntimeException notJson) {
            // not JSON text: serialize the object itself
        }
        return new Gson().toJsonTree(value);
    }
}
