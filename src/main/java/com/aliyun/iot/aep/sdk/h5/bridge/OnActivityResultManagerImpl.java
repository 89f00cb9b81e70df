/*
 * Collects listeners for Activity results and forwards each onActivityResult call to all of them
 * in registration order. Registration and removal work under a lock on the list. Dispatch copies
 * the list under that lock and calls each listener outside it, logging and skipping any listener
 * that throws. onDestroy drops every listener without calling them.
 */
package com.aliyun.iot.aep.sdk.h5.bridge;

import android.app.Activity;
import android.content.Intent;

import com.aliyun.iot.aep.sdk.bridge.core.context.OnActivityResultManager;
import com.aliyun.iot.aep.sdk.h5.utils.log.ALog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 用于处理Activity的onActivityResult事件
 * 用于管理所有处理Activity的OnActivityResult的listener
 */
public class OnActivityResultManagerImpl implements OnActivityResultManager {
    public final List<OnActivityResultListener> listeners = new LinkedList<>();

    @Override
    public void addOnActivityResultListener(OnActivityResultListener listener) {
        // Null is rejected with IllegalArgumentException, and adding an equal listener a second
        // time throws the same exception.
        if (null == listener) {
            throw new IllegalArgumentException("listener can not be null");
        }

        synchronized (listeners){
            if( listeners.contains(listener) ){
                throw new IllegalArgumentException("listener has been added");
            }

            listeners.add(listener);
        }
    }

    @Override
    public void removeOnActivityResultListener(OnActivityResultListener listener) {
        if (null == listener) {
            throw new IllegalArgumentException("listener can not be null");
        }

        synchronized (listeners){
            // Removing an absent listener does nothing.
            if( !listeners.contains(listener) ){
                return;
            }

            listeners.remove(listener);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        List<OnActivityResultListener> listenerCopy = null;
        synchronized (listeners) {
            // The snapshot lets a listener unregister itself inside its callback; the change
            // applies to later results only.
            listenerCopy = new ArrayList<>(listeners);
        }

        for (OnActivityResultListener _listener : listenerCopy) {
            try {
                _listener.onActivityResult(activity, requestCode, resultCode, data);
            } catch (Exception e) {
                ALog.e("IoTWebView", "exception happens when call ActivityLifeCircleListener.onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)");
                e.printStackTrace();
            }
        }
    }

    public void onDestroy(Activity activity) {
        // After this clear, no listener receives results until it is added again.
        synchronized (listeners) {
            listeners.clear();
        }
    }
}
