/*
 * Keeps a registry of Activity lifecycle listeners and fans each lifecycle call out to them in
 * registration order. Registration and removal change the list under its own lock. Dispatch copies
 * the list under that lock and then calls the listeners outside it, catching and logging each
 * listener's exception so the rest still run. onDestroy empties the registry without notifying any
 * listener.
 */
package com.aliyun.iot.aep.sdk.h5.bridge;

import android.app.Activity;

import com.aliyun.iot.aep.sdk.bridge.core.context.ActivityLifeCircleManager;
import com.aliyun.iot.aep.sdk.h5.utils.log.ALog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 用于管理Activity生命周期回调listeners
 * 用于管理内核统一存放Activity生命周期
 */
public class ActivityLifeCircleManagerImpl implements ActivityLifeCircleManager {
    /**
     * Guarded by synchronizing on the list itself; code outside this class that touches this
     * public field needs the same lock. Duplicates, judged by equals, are kept out by the check in
     * addActivityLifeCircleListener.
     */
    public final List<ActivityLifeCircleListener> listeners = new LinkedList<ActivityLifeCircleListener>();

    @Override
    public void addActivityLifeCircleListener(ActivityLifeCircleListener listener) {
        // A null listener is rejected with IllegalArgumentException.
        if (null == listener) {
            throw new IllegalArgumentException("listener can not be null");
        }

        synchronized (listeners){
            // Adding a listener equal to one already present throws IllegalArgumentException
            // instead of registering it twice.
            if( listeners.contains(listener) ){
                throw new IllegalArgumentException("listener has been added");
            }

            listeners.add(listener);
        }
    }

    @Override
    public void removeActivityLifeCircleListener(ActivityLifeCircleListener listener) {
        if (null == listener) {
            throw new IllegalArgumentException("listener can not be null");
        }

        synchronized (listeners){
            // Removing a listener that is not registered is a silent no-op.
            if( !listeners.contains(listener) ){
                return;
            }

            listeners.remove(listener);
        }
    }

    public void onStart(Activity activity) {
        // The snapshot is taken under the lock, so listeners may add or remove listeners from
        // inside their callback without a ConcurrentModificationException; such changes apply from
        // the next dispatch onward.
        List<ActivityLifeCircleListener> listenerCopy = null;
        synchronized (listeners) {
            listenerCopy = new ArrayList<>(listeners);
        }

        for (ActivityLifeCircleListener _listener : listenerCopy) {
            try {
                // A throwing listener is logged and skipped; later listeners are still called.
                _listener.onStart(activity);
            } catch (Exception e) {
                ALog.e("IoTWebView", "exception happens when call ActivityLifeCircleListener.onStart(Activity activity);");
                e.printStackTrace();
            }
        }
    }

    public void onPause(Activity activity) {
        // Same snapshot-then-dispatch pattern as onStart.
        List<ActivityLifeCircleListener> listenerCopy = null;
        synchronized (listeners) {
            listenerCopy = new ArrayList<>(listeners);
        }

        for (ActivityLifeCircleListener _listener : listenerCopy) {
            try {
                _listener.onPause(activity);
            } catch (Exception e) {
                ALog.e("IoTWebView", "exception happens when call ActivityLifeCircleListener.onStart(Activity activity);");
                e.printStackTrace();
            }
        }
    }

    public void onResume(Activity activity) {
        List<ActivityLifeCircleListener> listenerCopy = null;
        synchronized (listeners) {
            listenerCopy = new ArrayList<>(listeners);
        }

        for (ActivityLifeCircleListener _listener : listenerCopy) {
            try {
                _listener.onResume(activity);
            } catch (Exception e) {
                ALog.e("IoTWebView", "exception happens when call ActivityLifeCircleListener.onStart(Activity activity);");
                e.printStackTrace();
            }
        }
    }

    public void onStop(Activity activity) {
        List<ActivityLifeCircleListener> listenerCopy = null;
        synchronized (listeners) {
            listenerCopy = new ArrayList<>(listeners);
        }

        for (ActivityLifeCircleListener _listener : listenerCopy) {
            try {
                _listener.onStop(activity);
            } catch (Exception e) {
                ALog.e("IoTWebView", "exception happens when call ActivityLifeCircleListener.onStart(Activity activity);");
                e.printStackTrace();
            }
        }
    }

    public void onDestroy(Activity activity) {
        // Drops all listeners without calling them; after this, each listener must be added again
        // to receive further events.
        synchronized (listeners) {
            listeners.clear();
        }
    }
}
