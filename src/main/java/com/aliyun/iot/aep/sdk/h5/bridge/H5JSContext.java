/*
 * Gives bridge code a per-page JSContext that reaches the web view, the three listener managers
 * and the native-to-JS message queue only through weak references, so holding the context does not
 * keep those objects alive. Each method first looks up its referent. If that referent has been
 * collected, the method quietly does nothing or returns null; otherwise it delegates directly.
 * Each instance is given a random UUID as its id when constructed.
 */
package com.aliyun.iot.aep.sdk.h5.bridge;

import android.app.Activity;
import android.content.Context;

import com.aliyun.iot.aep.sdk.bridge.core.context.ActivityLifeCircleManager;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.context.OnActivityResultManager;
import com.aliyun.iot.aep.sdk.bridge.core.context.OnNewIntentManager;
import com.aliyun.iot.aep.sdk.h5.IoTWebView;
import com.aliyun.iot.aep.sdk.h5.queue.NativeToJsMessageQueue;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.json.JSONObject;

//todo 什么时候创建，什么时候销毁
public class H5JSContext implements JSContext {
    /**
     * Weak, so a context kept by bridge code does not stop the lifecycle manager from being
     * collected; the other references below follow the same rule.
     */
    public WeakReference<ActivityLifeCircleManager> activityLifeCircleManagerRef;
    public WeakReference<IoTWebView> viewRef;
    public WeakReference<OnActivityResultManager> onActivityResultManagerRef;
    public WeakReference<OnNewIntentManager> onNewIntentManagerRef;
    public WeakReference<NativeToJsMessageQueue> messageQueueRef;
    /**
     * Random UUID string set once in the constructor, distinct per instance and returned unchanged
     * by getId.
     */
    public String contextId;

    public H5JSContext(IoTWebView view,
                       ActivityLifeCircleManager activityLifeCircleManager,
                       OnActivityResultManager onActivityResultManager,
                       OnNewIntentManager onNewIntentManager,
                       NativeToJsMessageQueue messageQueue) {
        viewRef = new WeakReference<>(view);
        this.activityLifeCircleManagerRef = new WeakReference<>(activityLifeCircleManager);
        this.onActivityResultManagerRef = new WeakReference<>(onActivityResultManager);
        this.onNewIntentManagerRef = new WeakReference<>(onNewIntentManager);
        this.messageQueueRef = new WeakReference<>(messageQueue);
        this.contextId = UUID.randomUUID().toString();
    }

    @Override
    public void addActivityLifeCircleListener(ActivityLifeCircleManager.ActivityLifeCircleListener listener) {
        if (null == activityLifeCircleManagerRef.get()) {
            return;
        }
        // Exceptions from the manager reach the caller; the ActivityLifeCircleManagerImpl in this
        // package throws IllegalArgumentException for a null or already-added listener.
        activityLifeCircleManagerRef.get().addActivityLifeCircleListener(listener);
    }

    @Override
    public void addOnActivityResultListener(OnActivityResultManager.OnActivityResultListener listener) {
        if (null == onActivityResultManagerRef.get()) {
            return;
        }
        onActivityResultManagerRef.get().addOnActivityResultListener(listener);
    }

    @Override
    public void addOnNewIntentListener(OnNewIntentManager.OnNewIntentListener listener) {
        if (null == onNewIntentManagerRef.get()) {
            return;
        }
        onNewIntentManagerRef.get().addOnNewIntentListener(listener);
    }

    @Override
    public void emitter(String eventName, JSONObject params) {
        // The view is checked only as a liveness test: once it has been collected, events are
        // dropped even if the queue is still reachable.
        if (null == messageQueueRef.get() || null == viewRef.get()) {
            return;
        }
        // The event name and params go to the queue unchanged.
        messageQueueRef.get().sendEvent(eventName, params);
    }

    @Override
    public Activity getCurrentActivity() {
        if (null == viewRef.get()) {
            return null;
        }
        Context ctx = viewRef.get().getContext();
        // The view's context need not be an Activity, for example an application or wrapped
        // context; null is returned in that case as well.
        if (ctx instanceof Activity) {
            return (Activity) ctx;
        }

        return null;
    }

    // 如果JSContext已经销毁，会返回null
    @Override
    public String getCurrentUrl() {
        if (null == viewRef.get()) {
            return null;
        }

        return viewRef.get().getUrl();
    }

    @Override
    public String getId() {
        return this.contextId;
    }

    @Override
    public void reload() {
        // Reload is skipped silently when the view is gone.
        if (null == viewRef.get()) {
            return;
        }
        viewRef.get().reload();
    }

    @Override
    public void removeActivityLifeCircleListener(ActivityLifeCircleManager.ActivityLifeCircleListener listener) {
        if (null == activityLifeCircleManagerRef.get()) {
            return;
        }
        // With the manager implementations in this package, removing an unregistered listener is a
        // no-op, while a null listener throws IllegalArgumentException.
        activityLifeCircleManagerRef.get().removeActivityLifeCircleListener(listener);
    }

    @Override
    public void removeOnActivityResultListener(OnActivityResultManager.OnActivityResultListener listener) {
        if (null == onActivityResultManagerRef.get()) {
            return;
        }
        onActivityResultManagerRef.get().removeOnActivityResultListener(listener);
    }

    @Override
    public void removeOnNewIntentListener(OnNewIntentManager.OnNewIntentListener listener) {
        if (null == onNewIntentManagerRef.get()) {
            return;
        }
        onNewIntentManagerRef.get().removeOnNewIntentListener(listener);
    }
}
