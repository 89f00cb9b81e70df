/*
 * Adapts an IBonePlugin to the bridge's BoneService. onInitialize stores the context. The first
 * onCall binds the JSContext and runs setup, which initialises the plugin and registers lifecycle
 * and activity-result listeners. Each call converts the JSON arguments to an array and hands them
 * to plugin.call through CallbackAdapter. onDestroy destroys the plugin and removes the listeners,
 * and it expects a call to have bound jsContext first.
 */
package com.aliyun.alink.sdk.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.aliyun.alink.sdk.jsbridge.utils.ConvertUtils;
import com.aliyun.iot.aep.sdk.bridge.core.context.ActivityLifeCircleManager;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.context.OnActivityResultManager;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneService;

import org.json.JSONObject;

public class BonePluginService implements BoneService {

    public IBonePlugin plugin;
    public Context context;
    public JSContext jsContext;
    public ActivityLifeCircleManager.ActivityLifeCircleListener lifeCircleListener;
    public OnActivityResultManager.OnActivityResultListener activityResultListener;

    public BonePluginService(IBonePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onInitialize(Context context) {
        this.context = context;
    }

    @Override
    public boolean onCall(JSContext jsContext, BoneCall request, final com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback callback) {
        // Synchronized so concurrent first calls run setup once; later calls keep the first
        // JSContext even if they pass another.
        synchronized (this) {
            if (this.jsContext == null) {
                this.jsContext = jsContext;
                setup();
            }
        }
        String method = request.methodName;
        com.aliyun.alink.sdk.jsbridge.BoneCallback adaptBoneCallback =
                new CallbackAdapter(callback);
        try {
            Object[] parameters = ConvertUtils.JSONArray2Array(request.args);
            // Returns whatever plugin.call reports about whether it handled the method.
            return plugin.call(method, parameters, adaptBoneCallback);
        } catch (Exception e) {
            // Conversion and call failures reach the caller wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        plugin.destroy();
        jsContext.removeActivityLifeCircleListener(lifeCircleListener);
        jsContext.removeOnActivityResultListener(activityResultListener);
        // Clearing it makes the next onCall bind a context and run setup again.
        jsContext = null;
    }

    /**
     * Passes the context stored by onInitialize, which is null if that was never called; only
     * resume and pause reach the plugin from the lifecycle listener.
     */
    public final void  setup(){
        plugin.onInitialize(context, new JSBridgeContextAdapter(jsContext));

        lifeCircleListener = new ActivityLifeCircleManager.ActivityLifeCircleListener() {
            @Override
            public void onStart(Activity activity) {
            }

            @Override
            public void onStop(Activity activity) {
            }

            @Override
            public void onResume(Activity activity) {
                plugin.onResume();
            }

            @Override
            public void onPause(Activity activity) {
                plugin.onPause();
            }
        };
        jsContext.addActivityLifeCircleListener(lifeCircleListener);

        activityResultListener = new OnActivityResultManager.OnActivityResultListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                plugin.onActivityResult(requestCode, resultCode, data);
            }
        };
        jsContext.addOnActivityResultListener(activityResultListener);
    }

    /**
     * Gives the plugin emit, getCurrentActivity and reload, each forwarded to the bound JSContext.
     */
    public static class JSBridgeContextAdapter implements IJSBridge {
        public JSContext jsContext;

        public JSBridgeContextAdapter(JSContext context) {
            jsContext = context;
        }

        @Override
        public void emit(String eventName, JSONObject data) {
            jsContext.emitter(eventName, data);
        }

        @Override
        public Activity getCurrentActivity() {
            return jsContext.getCurrentActivity();
        }

        @Override
        public void reload() {
            jsContext.reload();
        }
    }

    /**
     * Forwards success and failure results from the plugin-side callback to the bridge's callback.
     */
    public static class CallbackAdapter implements com.aliyun.alink.sdk.jsbridge.BoneCallback {

        public com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback callback;

        public CallbackAdapter(com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback callback) {
            this.callback = callback;
        }


        @Override
        public void success(JSONObject data) {
            callback.success(data);
        }

        @Override
        public void failed(String errorCode, String message) {
            this.failed(errorCode, message, "");
        }

        @Override
        public void failed(String domain, String errorCode, String message) {
            callback.failed(domain, errorCode, message);

        }

        @Override
        public void failed(String domain, String errorCode, String message, JSONObject data) {
            callback.failed(domain, errorCode, message, data);
        }
    }
}
