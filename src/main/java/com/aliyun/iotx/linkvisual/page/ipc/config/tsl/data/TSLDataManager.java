/*
 * Caches Func values by string key in one process-wide instance, with change listeners kept per
 * key. updateFunc stores a value and, only when it replaces an unequal one, calls notifyChanged,
 * which runs each live listener for that key and drops wrappers whose listener was collected.
 * addFunc and the first updateFunc for a key store the value without notifying anyone. Listeners
 * are held weakly, so callers must keep their own strong reference for calls to continue.
 */
package com.aliyun.iotx.linkvisual.page.ipc.config.tsl.data;

import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.Func;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TSLDataManager {
    public static String                                                  TAG        = "TSLDataManager";
    public        Map<String, Func>                                       funcMap    = new ConcurrentHashMap<>();
    public        Map<String, CopyOnWriteArrayList<ITSLChangeListenerWeakReference>> changeListenerMap = new ConcurrentHashMap<>();

    /**
     * Initialized on the first getInstance call; JVM class initialization yields exactly one
     * instance without locking.
     */
    public static class TSLDataManagerHolder {
        public static TSLDataManager tslDataManager = new TSLDataManager();
    }

    public static TSLDataManager getInstance() {
        return TSLDataManagerHolder.tslDataManager;
    }


    /**
     * Returns null when the key is absent. ConcurrentHashMap rejects null keys, so a null key
     * throws NullPointerException.
     */
    public Func GetFunc(String key) {
        if (funcMap.containsKey(key)) {
            return funcMap.get(key);
        }
        return null;
    }

    /**
     * Keeps an existing entry and never notifies listeners, unlike updateFunc.
     */
    public void addFunc(String key, Func func) {
        if (!hasFunc(key)) {
            funcMap.put(key, func);
        }
    }
    public boolean hasFunc(String key) {
        return funcMap.containsKey(key);
    }
    /**
     * Duplicate detection relies on the wrapper's equals, which compares live referents by
     * identity, so registering the same listener twice under one key keeps one entry.
     */
    public synchronized void registerChangedListener(String key, ITSLChangeListener ITSLChangeListener) {
        Log.d(TAG, "registerChangedListener   " + key);

        ITSLChangeListenerWeakReference ITSLChangeListenerWeakReference = new ITSLChangeListenerWeakReference(ITSLChangeListener);
        if (changeListenerMap.containsKey(key)) {
            CopyOnWriteArrayList<ITSLChangeListenerWeakReference> ITSLChangeListeners = changeListenerMap.get(key);
            if (!ITSLChangeListeners.contains(ITSLChangeListenerWeakReference)) {
                ITSLChangeListeners.add(ITSLChangeListenerWeakReference);
            }
        } else {
            CopyOnWriteArrayList<ITSLChangeListenerWeakReference> ITSLChangeListeners = new CopyOnWriteArrayList<>();
            ITSLChangeListeners.add(ITSLChangeListenerWeakReference);
            changeListenerMap.put(key, ITSLChangeListeners);
        }
    }

    /**
     * Removes the wrapper holding this same listener, then sweeps out wrappers whose listener was
     * collected. The iterator walks a snapshot, so removal inside the loop is allowed.
     */
    public synchronized void unregisterChangedListener(String key, ITSLChangeListener onFuncDataChangedListener) {
        if (!changeListenerMap.containsKey(key)) return;
        CopyOnWriteArrayList<ITSLChangeListenerWeakReference> OnFuncDataChangedWeakReferences = changeListenerMap.get(key);
        OnFuncDataChangedWeakReferences.remove(new ITSLChangeListenerWeakReference(onFuncDataChangedListener));
        Iterator<ITSLChangeListenerWeakReference> iterator = OnFuncDataChangedWeakReferences.iterator();
        while (iterator.hasNext()) {
            ITSLChangeListenerWeakReference next = iterator.next();
            if (next != null) {
                if (next.get() == null) {
                    OnFuncDataChangedWeakReferences.remove(next);
                }
            }
        }

    }

    /**
     * A null or empty key and a null func are ignored. If F1 is stored and updateFunc gets F2
     * where F1.equals(F2) is false, F2 replaces F1 and listeners receive F2. An equal value is
     * dropped, and an absent key is stored without notification.
     */
    public void updateFunc(String key, Func func) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (func == null) {
            return;
        }
        if (hasFunc(key)) {
            if (!funcMap.get(key).equals(func)) {
                funcMap.put(key, func);
                notifyChanged(key, func);
            }
        } else {
            funcMap.put(key, func);
        }
    }

    /**
     * Runs listeners synchronously on the caller's thread, in registration order; the snapshot
     * iterator skips listeners added during the loop.
     */
    private void notifyChanged(String key, Func func) {
        if (changeListenerMap.containsKey(key)) {
            CopyOnWriteArrayList<ITSLChangeListenerWeakReference> ONTSLChangeListeners = changeListenerMap.get(key);
            if (ONTSLChangeListeners == null || ONTSLChangeListeners.isEmpty()) {
                return;
            }

            Iterator<ITSLChangeListenerWeakReference> iterator = ONTSLChangeListeners.iterator();


            while (iterator.hasNext()) {
                ITSLChangeListenerWeakReference weakListener = iterator.next();
                if (weakListener != null) {
                    ITSLChangeListener listener = weakListener.get();
                    if (listener != null) {
                        listener.onChanged(func);
                        Log.d(TAG, "listener != null");
                    } else {
                        ONTSLChangeListeners.remove(weakListener);
                        Log.d(TAG, "listener == null");
                    }
                } else {
                    ONTSLChangeListeners.remove(weakListener);
                    Log.d(TAG, "weaklistener == null");
                }
            }

        }
    }

    private TSLDataManager() {
    }

    public static class ITSLChangeListenerWeakReference extends WeakReference<ITSLChangeListener> {


        public ITSLChangeListenerWeakReference(ITSLChangeListener referent) {
            super(referent);
        }

        /**
         * Two wrappers are equal only when both referents are still live and are the same object.
         * A cleared wrapper equals only itself, so unregister cannot match it by equals and relies
         * on the sweep instead.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;

            }
            if (this == o) {
                return true;
            }
            if (o instanceof ITSLChangeListenerWeakReference) {
                ITSLChangeListener oFuncDataChangedListener = ((ITSLChangeListenerWeakReference) o).get();
                ITSLChangeListener Listener = get();
                if (oFuncDataChangedListener != null && Listener != null) {
                    return Listener == oFuncDataChangedListener;
                } else {
                    return false;
                }
            } else {
                return false;

            }

        }

        @Override
        public int hashCode() {
            // Uses the referent's hash while it is live and the constant 11 once it is cleared.
            ITSLChangeListener Listener = get();
            return Listener != null ? Listener.hashCode() : 11;
        }
    }
}
