/*
 * Keeps one process-wide list of listeners, each tied to one connection id, and passes each
 * message or state change to the listeners of that id. A listener is identified by reference, so
 * registering the same object again moves it to the new id rather than adding it twice.
 */
package com.aliyun.alink.linksdk.tmp.connect.entity.cmp;

import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.cmp.core.base.ConnectState;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectNotifyListener;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the messages and state changes of the connections to the listeners registered for them.
 * Messages of the device channel come here, and so do the ones the app raises itself.
 */
public class CmpNotifyManager {
    public static final String TAG = "CmpNotifyManager";

    private static final CmpNotifyManager INSTANCE = new CmpNotifyManager();

    private static class Registration {
        final String connectId;
        final IConnectNotifyListener listener;

        Registration(String connectId, IConnectNotifyListener listener) {
            this.connectId = connectId;
            this.listener = listener;
        }
    }

    /**
     * Copy-on-write: each add or remove copies the list, and each loop walks a snapshot. A
     * listener may therefore unregister itself during dispatch without upsetting the loop.
     */
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    public static CmpNotifyManager getInstance() {
        return INSTANCE;
    }

    public void registerNotifyListener(String connectId, IConnectNotifyListener listener) {
        if (listener == null) {
            return;
        }
        // Any earlier registration of this same listener object goes first, so a listener is bound
        // to at most one connection id. Registering it with id B after id A leaves only B.
        unregisterNotifyListener(listener);
        registrations.add(new Registration(connectId, listener));
    }

    public void unregisterNotifyListener(IConnectNotifyListener listener) {
        // Matches are gathered first and removed with one removeAll, which copies the list once
        // rather than once per match. Matching is by reference, not equals.
        List<Registration> gone = new ArrayList<>();
        for (Registration registration : registrations) {
            if (registration.listener == listener) {
                gone.add(registration);
            }
        }
        registrations.removeAll(gone);
    }

    /** Gives a message of connection connectId to each of its listeners that handles the topic. */
    public void onNotify(String connectId, String topic, AMessage message) {
        ALog.d(TAG, "onNotify connectId:" + connectId + " topic:" + topic);
        for (Registration registration : registrations) {
            // A null connection id matches only registrations made with null. shouldHandle lets
            // the listener filter by topic before it gets the message.
            if (same(registration.connectId, connectId) && registration.listener.shouldHandle(connectId, topic)) {
                // A listener that throws is logged and skipped, so the later listeners still get
                // the message.
                try {
                    registration.listener.onNotify(connectId, topic, message);
                } catch (RuntimeException e) {
                    ALog.e(TAG, "onNotify listener failed", e);
                }
            }
        }
    }

    public void onConnectStateChange(String connectId, ConnectState state) {
        ALog.d(TAG, "onConnectStateChange connectId:" + connectId + " state:" + state);
        for (Registration registration : registrations) {
            if (same(registration.connectId, connectId)) {
                // Here a RuntimeException from a listener is not caught. It ends the loop and
                // reaches the caller.
                registration.listener.onConnectStateChange(connectId, state);
            }
        }
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
