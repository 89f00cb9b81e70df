/*
 * Keeps a registry of Activity lifecycle listeners and passes an Activity's pause, resume, start
 * and stop callbacks on to them. Adding and removing listeners locks the listener list. Each
 * dispatch copies the list under that same lock and then calls the listeners outside it, so a
 * listener can register or unregister during a callback without changing the current pass. An
 * exception from one listener is logged and does not stop the others. onDestroy empties the list,
 * so listeners must register again for a later Activity.
 */
package com.aliyun.sdk.lighter.bridge.caller.base;

import android.app.Activity;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.bridge.core.context.ActivityLifeCircleManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ActivityLifeCircleManagerImpl implements ActivityLifeCircleManager {

    /**
     * The list is also the lock for every read and write below, so code that touches it from
     * outside should synchronize on it too.
     */
    public final List<ActivityLifeCircleListener> listeners = new LinkedList<ActivityLifeCircleListener>();

    @Override
    public void addActivityLifeCircleListener(ActivityLifeCircleListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("listener can not be null");
        synchronized (listeners) {
            // contains uses equals, so adding the same listener twice throws instead of notifying
            // it twice.
            if (listeners.contains(listener))
                throw new IllegalArgumentException("listener has been added");
            listeners.add(listener);
        }
    }

    @Override
    public void removeActivityLifeCircleListener(ActivityLifeCircleListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("listener can not be null");
        synchronized (listeners) {
            // Removing a listener that was never added is a silent no-op, unlike a duplicate add.
            if (!listeners.contains(listener))
                return;
            listeners.remove(listener);
        }
    }

    public void onDestroy(Activity activity) {
        synchronized (listeners) {
            // Listeners are dropped without being told; there is no destroy callback to them.
            listeners.clear();
        }
    }

    public void onPause(Activity activity) {

        List<ActivityLifeCircleListener> listeners;
        synchronized (this.listeners) {
            // Snapshot taken under the lock; the loop below runs on the copy and holds no lock
            // while calling listeners.
            listeners = new ArrayList<ActivityLifeCircleListener>(this.listeners);
        }

        for (ActivityLifeCircleListener listener : listeners) {
            try {
                listener.onPause(activity);
            } catch (Exception e) {
                ALog.e("ActivityLifeCircleManagerImpl", "exception happens when call ActivityLifeCircleListener.onStart(Activity activity);");
                e.printStackTrace();
            }
        }
    }

    public void onResume(Activity activity) {

        List<ActivityLifeCircleListener> listeners;
        synchronized (this.listeners) {
            listeners = new ArrayList<ActivityLifeCircleListener>(this.listeners);
        }

        for (ActivityLifeCircleListener listener : listeners) {
            try {
                listener.onResume(activity);
            } catch (Exception e) {
                ALog.e("ActivityLifeCircleManagerImpl", "exception happens when call ActivityLifeCircleListener.onStart(Activity activity);");
                e.printStackTrace();
            }
        }
    }

    public void onStart(Activity activity) {

        List<ActivityLifeCircleListener> listeners;
        synchronized (this.listeners) {
            listeners = new ArrayList<ActivityLifeCircleListener>(this.listeners);
        }

        for (ActivityLifeCircleListener listener : listeners) {
            try {
                listener.onStart(activity);
            } catch (Exception e) {
                ALog.e("ActivityLifeCircleManagerImpl", "exception happens when call ActivityLifeCircleListener.onStart(Activity activity);");
                e.printStackTrace();
            }
        }
    }

    public void onStop(Activity activity) {

        List<ActivityLifeCircleListener> listeners;
        synchronized (this.listeners) {
            listeners = new ArrayList<ActivityLifeCircleListener>(this.listeners);
        }


        for (ActivityLifeCircleListener listener : listeners) {
            try {
                listener.onStop(activity);
            } catch (Exception e) {
                ALog.e("ActivityLifeCircleManagerImpl", "exception happens when call ActivityLifeCircleListener.onStart(Activity activity);");
                e.printStackTrace();
            }
        }
    }

}
