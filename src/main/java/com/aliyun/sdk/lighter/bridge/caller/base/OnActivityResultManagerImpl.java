/*
 * Keeps a registry of activity-result listeners and forwards each onActivityResult to all of them.
 * Adding and removing listeners lock the listener list. Dispatch copies the list under that lock
 * and calls the listeners outside it, so listeners can change the registry while being called. A
 * failing listener is logged and skipped. onDestroy drops every registration.
 */
package com.aliyun.sdk.lighter.bridge.caller.base;

import android.app.Activity;
import android.content.Intent;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.bridge.core.context.OnActivityResultManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OnActivityResultManagerImpl implements OnActivityResultManager {

    /**
     * Doubles as the lock for add, remove, dispatch and clear.
     */
    public final List<OnActivityResultListener> listeners =
            new LinkedList<OnActivityResultListener>();

    @Override
    public void addOnActivityResultListener(OnActivityResultListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener can not be null");
        }
        synchronized (listeners) {
            // Equality is by equals, so a second add of the same listener throws; removal of an
            // unknown one just returns.
            if (listeners.contains(listener)) {
                throw new IllegalArgumentException("listener has been added");
            }
            listeners.add(listener);
        }
    }

    @Override
    public void removeOnActivityResultListener(OnActivityResultListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener can not be null");
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) return;
            listeners.remove(listener);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        List<OnActivityResultListener> listeners;
        synchronized (this.listeners) {
            // Copying first means a listener that removes itself during the callback does not
            // disturb this iteration.
            listeners = new ArrayList<OnActivityResultListener>(this.listeners);
        }

        for (OnActivityResultListener listener : listeners) {
            try {
                listener.onActivityResult(activity, requestCode, resultCode, data);
            } catch (Exception e) {
                ALog.e("OnActivityResultManagerImpl",
                        "exception happens when call ActivityLifeCircleListener.onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)");
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears without notifying, so results arriving after this reach no listener.
     */
    public void onDestroy(Activity activity) {
        synchronized (listeners) {
            listeners.clear();
        }
    }
}
