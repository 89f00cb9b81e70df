/*
 * Implements the context that a native service sees during a bridge call. It exposes the hosting
 * web view, its activity and URL, event emission, and registration with the activity lifecycle,
 * activity-result and new-intent managers. The managers and the queue are held only through weak
 * references, and each method returns quietly, or returns null, when the object it needs has been
 * collected. emitter both queues an event on the native-to-JS queue and fires it on the web view.
 */
package com.aliyun.sdk.lighter.bridge.caller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.aliyun.iot.aep.sdk.bridge.core.context.ActivityLifeCircleManager;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.context.OnActivityResultManager;
import com.aliyun.iot.aep.sdk.bridge.core.context.OnNewIntentManager;
import com.aliyun.sdk.lighter.bridge.caller.base.OnActivityResultManagerImpl;
import com.aliyun.sdk.lighter.bridge.caller.queue.NativeToJsMessageQueue;
import com.aliyun.sdk.lighter.webview.protocol.IBHAWebView;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.json.JSONObject;

public class BHAJSBridgeContext implements JSContext {
    public String contextId;

    /**
     * Both fields point at the same web view: the weak one is checked by every method, while
     * emitter fires events on the strong one.
     */
    public WeakReference<IBHAWebView> webViewRef;
    public IBHAWebView webView;
    //activityLifeCircleManager
    public WeakReference<ActivityLifeCircleManager> lifeCircleManagerRef;
    public WeakReference<OnActivityResultManager> activityResultManagerRef;
    public WeakReference<OnNewIntentManager> newIntentManagerRef;
    //message queue
    public WeakReference<NativeToJsMessageQueue> messageQueueRef;

    public BHAJSBridgeContext(IBHAWebView webView, ActivityLifeCircleManager lifeCircleManager, OnActivityResultManager activityResultManager, OnNewIntentManager newIntentManager, NativeToJsMessageQueue messageQueue) {
        this.webView = webView;
        this.webViewRef = new WeakReference<>(webView);
        this.lifeCircleManagerRef = new WeakReference<>(lifeCircleManager);
        this.activityResultManagerRef = new WeakReference<>(activityResultManager);
        this.newIntentManagerRef = new WeakReference<>(newIntentManager);
        this.messageQueueRef = new WeakReference<>(messageQueue);


        // A random UUID, so each context gets its own id, which getId returns.
        this.contextId = UUID.randomUUID().toString();
    }

    @Override
    public void addActivityLifeCircleListener(ActivityLifeCircleManager.ActivityLifeCircleListener listener) {
        // Listener registration and removal do nothing when the manager has been collected, so
        // calls made after the bridge is gone are silently dropped.
        if(lifeCircleManagerRef.get() == null) {
            return;
        }
        lifeCircleManagerRef.get().addActivityLifeCircleListener(listener);
    }

    @Override
    public void addOnActivityResultListener(OnActivityResultManager.OnActivityResultListener listener) {
        if(activityResultManagerRef.get() == null) {
            return;
        }
        activityResultManagerRef.get().addOnActivityResultListener(listener);
    }

    @Override
    public void addOnNewIntentListener(OnNewIntentManager.OnNewIntentListener listener) {
        if(newIntentManagerRef.get() == null) {
            return;
        }
        newIntentManagerRef.get().addOnNewIntentListener(listener);
    }

    @Override
    public void emitter(String event, JSONObject data) {
        // Needs both the queue and the web view to still be alive. The event is queued for JS
        // first and then fired on the web view, where any exception is swallowed, so a failed fire
        // leaves the queued send in place.
        if(messageQueueRef.get() == null || webViewRef.get() == null) {
            return;
        }
        messageQueueRef.get().sendEvent(event, data);
        try {
            if (webView != null && webView instanceof IBHAWebView) {
                webView.fireEvent(event, data.toString());
            }
        } catch (Exception e) {

        }
    }

    @Override
    public Activity getCurrentActivity() {
        // Returns the web view's context only when it is an Activity; for example, a web view
        // built with an application context gives null.
        if(webViewRef.get() == null) {
            return null;
        }
        Context context = webViewRef.get().getContext();
        if(context instanceof Activity) {
            return (Activity)context;
        }
        return null;
    }

    @Override
    public String getCurrentUrl() {
        if(webViewRef.get() == null) {
            return null;
        }

        return webViewRef.get().getUrl();
    }

    @Override
    public String getId() {
        return contextId;
    }


    /**
     * Dispatch needs the concrete manager type, so a collected manager or a manager of another
     * type means nothing happens; the activity passed on may be null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(activityResultManagerRef.get() instanceof OnActivityResultManagerImpl) {
            ((OnActivityResultManagerImpl)activityResultManagerRef.get()).onActivityResult(getCurrentActivity(), requestCode, resultCode, intent);
        }
    }

    /**
     * Tells the result manager that the current activity is being destroyed, behind the same type
     * check as onActivityResult.
     */
    public  void onDestroy() {
        if(activityResultManagerRef.get() instanceof OnActivityResultManagerImpl) {
            ((OnActivityResultManagerImpl)activityResultManagerRef.get()).onDestroy(getCurrentActivity());
        }
    }

    @Override
    public void reload() {
        if(webViewRef.get() == null) {
            return;
        }
        webViewRef.get().reload();
    }

    @Override
    public void removeActivityLifeCircleListener(ActivityLifeCircleManager.ActivityLifeCircleListener listener) {
        if(lifeCircleManagerRef.get() == null) {
            return;
        }
        lifeCircleManagerRef.get().removeActivityLifeCircleListener(listener);
    }

    @Override
    public void removeOnActivityResultListener(OnActivityResultManager.OnActivityResultListener listener) {
        if(activityResultManagerRef.get() == null) {
            return;
        }
        activityResultManagerRef.get().removeOnActivityResultListener(listener);
    }

    @Override
    public void removeOnNewIntentListener(OnNewIntentManager.OnNewIntentListener listener) {
        if(newIntentManagerRef.get() == null) {
            return;
        }
        newIntentManagerRef.get().removeOnNewIntentListener(listener);
    }
}
