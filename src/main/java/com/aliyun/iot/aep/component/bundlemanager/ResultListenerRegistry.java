/*
 * Collects listeners per key until a result arrives, then delivers that result once to each
 * listener and forgets the key. hasListeners reports whether the key is present. It reads true
 * from the first addListener until notifyResult runs for that key.
 */
package com.aliyun.iot.aep.component.bundlemanager;

import com.aliyun.iot.aep.component.bundlemanager.bean.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResultListenerRegistry {


    public Map<String, List<OnResultListener>> listenersByKey = new ConcurrentHashMap<>();

    /**
     * Locks both this object and the map. A listener already in the list by equals is not added
     * again, so registering the same object twice yields one call.
     */
    public synchronized void addListener(String key, OnResultListener<String> listener) {

        synchronized (listenersByKey) {
            List<OnResultListener> list = listenersByKey.get(key);
            if (list == null) {
                list = new ArrayList<>();
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
            listenersByKey.put(key, list);
        }
    }

    public boolean hasListeners(String key) {
        return listenersByKey.containsKey(key);
    }



    /**
     * Listeners run in registration order on the caller's thread while both locks are held. A key
     * with no listeners is a no-op.
     */
    public synchronized void notifyResult(String key, Result result) {


        synchronized (listenersByKey) {
            List<OnResultListener> list = listenersByKey.get(key);
            if (list == null) {
                return;
            }
            for (OnResultListener listener : list) {
                listener.onResult(result);
            }
            // The key is removed after delivery, so later results for it reach nobody until a
            // listener is added again.
            listenersByKey.remove(key);
        }
    }


}
