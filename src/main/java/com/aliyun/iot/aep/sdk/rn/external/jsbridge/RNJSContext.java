/*
 * Implements the bridge's JSContext for one React Native instance. It sends events to JS through
 * BoneEventEmitter and reads the current activity and bundle URL from a weakly held ReactContext.
 * It also keeps three listener lists, for activity lifecycle, activity results and new intents,
 * that native services register with. Host callbacks such as onResume, onPause, onActivityResult
 * and onNewIntent notify a copy of the matching list. A listener that throws is logged and the
 * remaining listeners still run. The first onResume also starts network-status listening through
 * the invoker, and onDestroy shuts down the service manager and empties all three lists.
 */
package com.aliyun.iot.aep.sdk.rn.external.jsbridge;

import android.app.Activity;
import android.content.Intent;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.bridge.core.BoneServiceInstanceManager;
import com.aliyun.iot.aep.sdk.bridge.core.context.ActivityLifeCircleManager;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.context.OnActivityResultManager;
import com.aliyun.iot.aep.sdk.bridge.core.context.OnNewIntentManager;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallMode;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.bridge.invoker.BoneInvoker;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class RNJSContext implements JSContext {

    /**
     * onDestroy sets this to null, which also stops onResume from starting network listening.
     */
    public BoneServiceInstanceManager serviceInstanceManager;
    public BoneEventEmitter eventEmitter;
    public BoneInvoker invoker;
    /**
     * Held weakly so this context does not keep the ReactContext alive. The getters return null
     * once it has been collected.
     */
    public WeakReference<ReactContext> reactContext;
    /**
     * A random UUID per context, returned by getId.
     */
    public String contextId;

    /**
     * Makes sure startListenNetworkStatusChange is requested only once per context. Nothing here
     * sets it back to false.
     */
    public boolean networkListening;

    /**
     * Set and cleared by the host lifecycle listener. reload does nothing while this is null.
     */
    public IReloadable reloadHandler;

    /**
     * Ignores every outcome. It is used for the network-listening call, whose result is not
     * needed.
     */
    public class NoOpBoneCallback implements BoneCallback {
        @Override
        public void success() {

        }

        @Override
        public void success(JSONObject result) {

        }

        @Override
        public void failed(String code, String message, String localizedMsg) {

        }

        @Override
        public void failed(String code, String message, String localizedMsg, JSONObject extra) {

        }
    }

    public RNJSContext(WeakReference<ReactContext> reactContext, BoneEventEmitter eventEmitter,
                       BoneInvoker invoker,
                       BoneServiceInstanceManager serviceInstanceManager) {
        this.reactContext = reactContext;
        this.eventEmitter = eventEmitter;
        this.invoker = invoker;
        this.serviceInstanceManager = serviceInstanceManager;
        this.networkListening = false;
        this.contextId = UUID.randomUUID().toString();
    }


    /**
     * Access is guarded by synchronizing on the list itself. Dispatch works on a copy made under
     * that lock.
     */
    public final List<ActivityLifeCircleManager.ActivityLifeCircleListener> activityLifeCircleListeners = new LinkedList<>();

    @Override
    public void addActivityLifeCircleListener(
            ActivityLifeCircleManager.ActivityLifeCircleListener listener) {
        // A null listener throws, and so does one already in the list, so each listener is
        // registered at most once.
        if (listener == null) {
            throw new IllegalArgumentException("listener can not be null");
        }
        synchronized (activityLifeCircleListeners) {
            if (activityLifeCircleListeners.contains(listener)) {
                throw new IllegalArgumentException("listener has been added");

            }
            activityLifeCircleListeners.add(listener);
        }
    }


    @Override
    public void removeActivityLifeCircleListener(
            ActivityLifeCircleManager.ActivityLifeCircleListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener can not be null");
        }
        synchronized (activityLifeCircleListeners) {
            // Removing a listener that was never added returns silently instead of throwing.
            if (!activityLifeCircleListeners.contains(listener)) {
                return;
            }
            activityLifeCircleListeners.remove(listener);
        }
    }


    @Override
    public void emitter(String eventName, JSONObject params) {
        // toWritableMap turns null params into an empty map, so the emitter always passes JS both
        // the event name and a map.
        WritableMap map = ConvertUtils2.toWritableMap(params);
        eventEmitter.emit(eventName, map);
        ALog.i("RNJSContext", "RNJSContext emitter eventName:" + eventName);
    }

    @Override
    public Activity getCurrentActivity() {
        // Returns null once the ReactContext has been garbage-collected.
        if (reactContext.get() == null) return null;
        return reactContext.get().getCurrentActivity();
    }

    @Override
    public String getCurrentUrl() {
        if (reactContext.get() == null) return null;
        // Reports the source URL of the JS bundle loaded into this instance's CatalystInstance.
        return reactContext.get().getCatalystInstance().getSourceURL();
    }

    @Override
    public String getId() {
        return contextId;
    }

    @Override
    public void reload() {
        // The handler is called on the UI thread. Any exception it throws is caught and logged so
        // it does not reach the UI thread's loop.
        if (reloadHandler != null) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        reloadHandler.reload();
                    } catch (Exception e) {
                        ALog.e("RNJSContext", "exception happen");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void setReloadHandler(IReloadable reloadHandler) {
        this.reloadHandler = reloadHandler;
    }

    /**
     * After this, serviceInstanceManager is null and all three listener lists are empty. The event
     * emitter is left untouched and can still deliver events.
     */
    public void onDestroy(Activity activity) {
        if (serviceInstanceManager != null) {
            serviceInstanceManager.onDestroy();
        }
        serviceInstanceManager = null;
        synchronized (activityLifeCircleListeners) {
            activityLifeCircleListeners.clear();
        }
        synchronized (activityResultListeners) {
            activityResultListeners.clear();
        }
        synchronized (newIntentListeners) {
            newIntentListeners.clear();
        }
    }

    public void onPause(Activity activity) {
        // JS receives willPause before the native listeners are notified.
        emitter("willPause", new JSONObject());
        List<ActivityLifeCircleManager.ActivityLifeCircleListener> list;
        synchronized (activityLifeCircleListeners) {
            // The list is copied under the lock so listeners can add or remove themselves during
            // the callback without ConcurrentModificationException. The lock is also not held
            // while calling out to them.
            list = new ArrayList<>(activityLifeCircleListeners);
        }

        for (ActivityLifeCircleManager.ActivityLifeCircleListener listener : list) {
            try {
                listener.onPause(activity);
            } catch (Exception e) {
                ALog.e("RNJSContext",
                        "exception happens when call ActivityLifeCircleListener.onStart(Activity activity);");
                e.printStackTrace();
            }
        }

    }

    public void onResume(Activity activity) {
        // Network listening starts only on the first resume, only while the service manager has
        // not been destroyed, and only if an invoker exists.
        if (!networkListening && serviceInstanceManager != null && invoker != null) {
            BoneCall call = new BoneCall();
            // The service id is looked up by the pair "BoneBaseSDK" and "BoneSystem".
            call.serviceId = serviceInstanceManager
                    .getServiceId("BoneBaseSDK", "BoneSystem");
            call.methodName = "startListenNetworkStatusChange";
            call.mode = BoneCallMode.ASYNC;
            // Both callbacks are no-ops, so the outcome is ignored. networkListening is set right
            // after the request, so a failed request is not retried on a later resume.
            invoker.invoke(this, call, new NoOpBoneCallback(), new NoOpBoneCallback());
            networkListening = true;
        }
        // JS receives didResume after the network request is issued and before native listeners
        // are notified.
        emitter("didResume", new JSONObject());
        List<ActivityLifeCircleManager.ActivityLifeCircleListener> list;
        synchronized (activityLifeCircleListeners) {
            list = new ArrayList<>(activityLifeCircleListeners);
        }

        for (ActivityLifeCircleManager.ActivityLifeCircleListener listener : list) {
            try {
                listener.onResume(activity);
            } catch (Exception e) {
                ALog.e("RNJSContext",
                        "exception happens when call ActivityLifeCircleListener.onResume(Activity activity);");
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike onPause and onResume, onStart and onStop emit no JS event and only notify the
     * listeners.
     */
    public void onStart(Activity activity) {
        List<ActivityLifeCircleManager.ActivityLifeCircleListener> list;
        synchronized (activityLifeCircleListeners) {
            list = new ArrayList<>(activityLifeCircleListeners);
        }

        for (ActivityLifeCircleManager.ActivityLifeCircleListener listener : list) {
            try {
                listener.onStart(activity);
            } catch (Exception e) {
                ALog.e("RNJSContext",
                        "exception happens when call ActivityLifeCircleListener.onStart(Activity activity);");
                e.printStackTrace();
            }
        }
    }

    public void onStop(Activity activity) {
        List<ActivityLifeCircleManager.ActivityLifeCircleListener> list;
        synchronized (activityLifeCircleListeners) {
            list = new ArrayList<>(activityLifeCircleListeners);
        }

        for (ActivityLifeCircleManager.ActivityLifeCircleListener listener : list) {
            try {
                listener.onStop(activity);
            } catch (Exception e) {
                ALog.e("RNJSContext",
                        "exception happens when call ActivityLifeCircleListener.onStop(Activity activity);");
                e.printStackTrace();
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////   OnActivityResultManager    /////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public final List<OnActivityResultManager.OnActivityResultListener> activityResultListeners = new LinkedList<>();

    @Override
    public void addOnActivityResultListener(
            OnActivityResultManager.OnActivityResultListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener can not be null");
        }
        synchronized (activityResultListeners) {
            if (activityResultListeners.contains(listener)) {
                throw new IllegalArgumentException("listener has been added");

            }
            activityResultListeners.add(listener);
        }
    }


    @Override
    public void removeOnActivityResultListener(
            OnActivityResultManager.OnActivityResultListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener can not be null");
        }
        synchronized (activityResultListeners) {
            if (!activityResultListeners.contains(listener)) {
                return;
            }
            activityResultListeners.remove(listener);
        }
    }

    /**
     * Every registered listener receives every result unchanged. Each listener is responsible for
     * filtering by requestCode.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        List<OnActivityResultManager.OnActivityResultListener> list;
        synchronized (activityResultListeners) {
            list = new ArrayList<>(activityResultListeners);
        }

        for (OnActivityResultManager.OnActivityResultListener listener : list) {
            try {
                listener.onActivityResult(activity, requestCode, resultCode, data);
            } catch (Exception e) {
                ALog.e("RNJSContext",
                        "exception happens when call ActivityLifeCircleListener.onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)");
                e.printStackTrace();
            }
        }

    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////   OnNewIntentManager    /////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public final List<OnNewIntentManager.OnNewIntentListener> newIntentListeners = new LinkedList<>();

    @Override
    public void addOnNewIntentListener(OnNewIntentManager.OnNewIntentListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener can not be null");
        }
        synchronized (newIntentListeners) {
            if (newIntentListeners.contains(listener)) {
                throw new IllegalArgumentException("listener has been added");

            }
            newIntentListeners.add(listener);
        }
    }


    @Override
    public void removeOnNewIntentListener(OnNewIntentManager.OnNewIntentListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener can not be null");
        }
        synchronized (newIntentListeners) {
            if (!newIntentListeners.contains(listener)) {
                return;
            }
            newIntentListeners.remove(listener);
        }
    }

    /**
     * activity can be null when the ReactContext has been collected, because the activity listener
     * passes getCurrentActivity() here.
     */
    public void onNewIntent(Activity activity, Intent intent) {
        List<OnNewIntentManager.OnNewIntentListener> list;
        synchronized (newIntentListeners) {
            list = new ArrayList<>(newIntentListeners);
        }

        for (OnNewIntentManager.OnNewIntentListener listener : list) {
            try {
                listener.onNewIntent(activity, intent);
            } catch (Exception e) {
                ALog.e("RNJSContext",
                        "exception happens when call OnNewIntentListener.onNewIntent(Activity activity, Intent intent)");
                e.printStackTrace();
            }
        }

    }

    /**
     * Implemented by a host Activity. The lifecycle listener installs it while the activity is
     * resumed and clears it on pause.
     */
    public interface IReloadable {
        void reload();
    }

}
