/*
 * Holds listeners for new Intents delivered to an Activity and passes each onNewIntent call to all
 * of them in registration order. The list is changed only under its own lock. Dispatch works on a
 * copy taken under that lock, so listeners are called outside it; a listener's exception is logged
 * and the remaining listeners still run. onDestroy clears the registry without notifying anyone.
 */
package com.aliyun.iot.aep.sdk.h5.bridge;

import android.app.Activity;
import android.content.Intent;

import com.aliyun.iot.aep.sdk.bridge.core.context.OnNewIntentManager;
import com.aliyun.iot.aep.sdk.h5.utils.log.ALog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 用于处理处理Activity的onNewIntent事件
 * 用于管理所有处理Activity的onNewIntent事件的listener
 */
public class OnNewIntentManagerImpl implements OnNewIntentManager {
    public final List<OnNewIntentListener> listeners = new LinkedList<>();

    @Override
    public void addOnNewIntentListener(OnNewIntentListener listener) {
        // Null throws IllegalArgumentException; so does adding a listener equal to one already
        // registered.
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
    public void removeOnNewIntentListener(OnNewIntentListener listener) {
        if (null == listener) {
            throw new IllegalArgumentException("listener can not be null");
        }

        synchronized (listeners){
            // No-op when the listener isn't registered.
            if( !listeners.contains(listener) ){
                return;
            }

            listeners.remove(listener);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {

        List<OnNewIntentListener> listenerCopy = null;
        // The copy lets listeners add or remove listeners during dispatch; those changes take
        // effect on the next Intent.
        synchronized (listeners) {
            listenerCopy = new ArrayList<>(listeners);
        }

        for (OnNewIntentListener _listener : listenerCopy) {
            try {
                _listener.onNewIntent(activity, intent);
            } catch (Exception e) {
                ALog.e("IoTWebView", "exception happens when call OnNewIntentListener.onNewIntent(Activity activity, Intent intent)");
                e.printStackTrace();
            }
        }
    }

    public void onDestroy(Activity activity) {
        // Listeners must be added again after this clear to receive later Intents.
        synchronized (listeners) {
            listeners.clear();
        }
    }
}
