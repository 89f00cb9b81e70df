/*
 * Keeps a cloud channel open by polling: connect starts a single-thread schedule that calls poll
 * at once and then about once a second, and disconnect cancels it. Each poll sends one API request
 * with this instance's clientId; a 200 answer marks the channel CONNECTED and hands each message
 * object that has a topic to CmpNotifyManager under the current connectId. A failure or any other
 * code marks it CONNECTFAIL while polling goes on, and a state is reported only when it changes.
 */
package com.aliyun.alink.linksdk.channel.core.persistent;

import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.cmp.core.base.ConnectState;
import com.aliyun.alink.linksdk.tmp.connect.entity.cmp.CmpNotifyManager;
import com.aliyun.alink.linksdk.tmp.utils.CloudUtils;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The persistent connection to the cloud: the device channel. It asks the cloud for the
 * messages queued for this account (POST /channel/poll {clientId}) once a second while open,
 * and hands each to CmpNotifyManager under the connection's id.
 */
public class PersistentNet {
    public static final String TAG = "PersistentNet";
    public static final String PATH_POLL = "/channel/poll";
    static final long POLL_INTERVAL_MILLIS = 1000;

    private static final PersistentNet INSTANCE = new PersistentNet();

    /**
     * Random per instance, and the instance is a process-wide singleton, so each run of the
     * process polls under a new id.
     */
    private final String clientId = UUID.randomUUID().toString();
    private final ScheduledExecutorService poller = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> polling;
    private String connectId;
    private volatile ConnectState state = ConnectState.DISCONNECTED;
    private volatile boolean logOpen;
    /**
     * Guarded by this; set while a poll request is outstanding, so scheduled ticks skip instead of
     * stacking requests.
     */
    private boolean pollInFlight;

    public static PersistentNet getInstance() {
        return INSTANCE;
    }

    /** Whether each channel message is logged. */
    public void openLog(boolean open) {
        logOpen = open;
    }

    public String getClientId() {
        return clientId;
    }

    public ConnectState getConnectState() {
        return state;
    }

    /** Opens the channel for connection connectId; opening an open channel does nothing. */
    public synchronized void connect(String connectId) {
        // Set before the open check, so calling connect again on an open channel only switches the
        // id that later messages and state changes are reported under.
        this.connectId = connectId;
        if (polling != null) {
            return;
        }
        setState(ConnectState.CONNECTING);
        // The fixed delay counts from when poll returns, and poll returns as soon as the request
        // is sent, so the next tick can come before the answer; pollInFlight covers that gap.
        polling = poller.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                poll();
            }
        }, 0, POLL_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
    }

    public synchronized void disconnect() {
        if (polling != null) {
            // Passing false lets a tick that is already running finish; its answer is then dropped
            // by the isOpen check.
            polling.cancel(false);
            polling = null;
        }
        setState(ConnectState.DISCONNECTED);
    }

    /** Asks the cloud once for the queued messages. */
    public void poll() {
        synchronized (this) {
            if (pollInFlight) {
                return;
            }
            pollInFlight = true;
        }
        IoTRequest request = new IoTRequestBuilder()
                .setPath(PATH_POLL)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .addParam("clientId", clientId)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // Cleared before the open check, so an answer arriving after disconnect still
                // frees the flag and a later connect can poll again.
                pollDone();
                if (!isOpen()) {
                    return;
                }
                ALog.w(TAG, "poll failed: " + e);
                setState(ConnectState.CONNECTFAIL);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                pollDone();
                if (!isOpen()) {
                    return;
                }
                // Polling keeps going after a refusal, and the next 200 moves the state back to
                // CONNECTED.
                if (ioTResponse.getCode() != 200) {
                    ALog.w(TAG, "poll refused: " + ioTResponse.getCode() + " " + ioTResponse.getMessage());
                    setState(ConnectState.CONNECTFAIL);
                    return;
                }
                setState(ConnectState.CONNECTED);
                JsonElement messages = CloudUtils.toJson(ioTResponse.getData());
                // Data that is not an array brings no messages, though the state has already
                // become CONNECTED.
                if (!messages.isJsonArray()) {
                    return;
                }
                for (JsonElement one : messages.getAsJsonArray()) {
                    if (!one.isJsonObject() || !one.getAsJsonObject().has("topic")) {
                        continue;
                    }
                    JsonObject message = one.getAsJsonObject();
                    String topic = message.get("topic").getAsString();
                    AMessage aMessage = new AMessage();
                    // toString gives the payload's JSON text: {"topic":"t","payload":{"on":1}}
                    // yields {"on":1}, a string payload keeps its quotes, and a missing payload
                    // becomes {}.
                    aMessage.data = message.has("payload") ? message.get("payload").toString() : "{}";
                    if (logOpen) {
                        ALog.d(TAG, "channel message " + topic + " " + aMessage.data);
                    }
                    CmpNotifyManager.getInstance().onNotify(connectId, topic, aMessage);
                }
            }
        });
    }

    private synchronized void pollDone() {
        pollInFlight = false;
    }

    private synchronized boolean isOpen() {
        return polling != null;
    }

    /**
     * Compares and sets without a lock, from both the request callbacks and connect or disconnect;
     * repeating the current state reports nothing.
     */
    private void setState(ConnectState newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        CmpNotifyManager.getInstance().onConnectStateChange(connectId, newState);
    }
}
