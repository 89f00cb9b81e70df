/*
 * Lets the app hear cloud messages on the persistent connection, filtered by a set of subscribed
 * topic fragments. subscrbie and unSubscrbie only edit that local set and report success at once;
 * subscribing also asks PersistentNet to connect. registerDownstreamListener wraps each app
 * listener in an IConnectNotifyListener whose shouldHandle checks the set. A subscription
 * therefore applies to every registered listener, whenever it was added.
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

import com.aliyun.alink.linksdk.channel.core.persistent.PersistentNet;
import com.aliyun.alink.linksdk.cmp.api.ConnectSDK;
import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.cmp.core.base.ConnectState;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectNotifyListener;
import com.aliyun.alink.linksdk.tools.ThreadTools;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's own channel to the cloud, on the persistent connection (the device channel poll): a
 * downstream listener hears the messages of the topics the app subscribed to that it handles.
 */
public class MobileChannel {
    private static final MobileChannel INSTANCE = new MobileChannel();

    /**
     * Subscribed topic fragments. A message topic matches when it contains any of them.
     */
    private final Set<String> topics = ConcurrentHashMap.newKeySet();
    private final Map<IMobileDownstreamListener, IConnectNotifyListener> listeners = new ConcurrentHashMap<>();

    public static MobileChannel getInstance() {
        return INSTANCE;
    }

    public void subscrbie(final String topic, final IMobileSubscrbieListener listener) {
        topics.add(topic);
        // Subscribing also asks PersistentNet to connect. Success is reported at once, since only
        // the local set changes.
        PersistentNet.getInstance().connect(ConnectSDK.getInstance().getPersistentConnectId());
        if (listener != null) {
            run(listener.needUISafety(), new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(topic);
                }
            });
        }
    }

    public void unSubscrbie(final String topic, final IMobileSubscrbieListener listener) {
        // Removes only the exact string given, and reports success even when that topic was never
        // subscribed.
        topics.remove(topic);
        if (listener != null) {
            run(listener.needUISafety(), new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(topic);
                }
            });
        }
    }

    /** needUISafety: the listener hears on the main thread. */
    public void registerDownstreamListener(final boolean needUISafety, final IMobileDownstreamListener listener) {
        IConnectNotifyListener notifyListener = new IConnectNotifyListener() {
            @Override
            public void onNotify(String connectId, final String topic, AMessage message) {
                // App listeners get text: bytes are decoded as UTF-8, other payloads use toString,
                // and no message or payload gives null.
                final String data = message == null || message.data == null ? null
                        : message.data instanceof byte[] ? new String((byte[]) message.data, java.nio.charset.StandardCharsets.UTF_8)
                        : message.data.toString();
                run(needUISafety, new Runnable() {
                    @Override
                    public void run() {
                        listener.onCommand(topic, data);
                    }
                });
            }

            @Override
            public boolean shouldHandle(String connectId, String topic) {
                // A message needs both a subscribed fragment in its topic and the app listener's
                // consent.
                return subscribed(topic) && listener.shouldHandle(topic);
            }

            @Override
            public void onConnectStateChange(String connectId, ConnectState connectState) {
            }
        };
        // Registering the same listener again replaces its wrapper and unregisters the old one, so
        // it is not called twice per message.
        IConnectNotifyListener previous = listeners.put(listener, notifyListener);
        if (previous != null) {
            ConnectSDK.getInstance().unregisterNofityListener(previous);
        }
        ConnectSDK.getInstance().registerNofityListener(ConnectSDK.getInstance().getPersistentConnectId(), notifyListener);
    }

    public void unRegisterDownstreamListener(IMobileDownstreamListener listener) {
        IConnectNotifyListener notifyListener = listener == null ? null : listeners.remove(listener);
        if (notifyListener != null) {
            ConnectSDK.getInstance().unregisterNofityListener(notifyListener);
        }
    }

    private boolean subscribed(String topic) {
        for (String subscribed : topics) {
            // Substring match: with /thing/events subscribed, a message on /sys/a/b/thing/events/x
            // passes. A null topic never matches.
            if (topic != null && topic.contains(subscribed)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts to the main thread when asked; otherwise runs at once on the calling thread.
     */
    private static void run(boolean onUiThread, Runnable runnable) {
        if (onUiThread) {
            ThreadTools.runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }
}
