/*
 * Runs a call on the current thread. It picks the callback that matches the call's mode, gets the
 * service instance from the instance manager (which may create and initialize it), and hands the
 * call over. When the bridge cannot serve the call, it answers the page itself with an error code
 * and a localized message.
 */
package com.aliyun.iot.aep.sdk.bridge.invoker;

import android.content.Context;
import android.util.Log;

import com.aliyun.iot.aep.sdk.bridge.core.BoneServiceInstanceManager;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallMode;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneService;

/**
 * Runs the call on the calling thread: finds the service instance, hands it the call, and answers the
 * bridge's own errors (no such service 404, no such method 501, the service failed 500).
 */
public class SyncBoneInvoker implements BoneInvoker {
    public static final String TAG = "SyncBoneInvoker";

    public BoneServiceInstanceManager serviceInstanceManager;

    public SyncBoneInvoker(BoneServiceInstanceManager serviceInstanceManager) {
        this.serviceInstanceManager = serviceInstanceManager;
    }

    @Override
    public void invoke(JSContext context, BoneCall call, BoneCallback syncCallback, BoneCallback asyncCallback) {
        // Prefers the callback that matches the mode and falls back to the other one when that is
        // null. For example, an ASYNC call whose asyncCallback is null answers through
        // syncCallback.
        BoneCallback callback = BoneCallMode.ASYNC == call.mode ? asyncCallback : syncCallback;
        if (callback == null) {
            callback = BoneCallMode.ASYNC == call.mode ? syncCallback : asyncCallback;
        }
        // An unknown id, a factory that makes no instance, or a missing instance manager all end
        // here as 404.
        BoneService service = serviceInstanceManager == null ? null : serviceInstanceManager.findServiceInstance(call.serviceId);
        if (service == null) {
            Log.e(TAG, "no service for id " + call.serviceId);
            fail(callback, "404", "Not Found", message(R.string.jsbridge_core_error_message_no_handler));
            return;
        }
        try {
            // A false return means the service has no method of that name, which is answered as
            // 501.
            if (!service.onCall(context, call, callback)) {
                Log.e(TAG, "no method " + call.methodName + " in " + call.serviceId);
                fail(callback, "501", "Not implemented", message(R.string.jsbridge_core_error_message_method_not_implemented));
            }
        } catch (Exception e) {
            Log.e(TAG, "exception in " + call.serviceId + "." + call.methodName, e);
            fail(callback, "500", "runtime exception", message(R.string.jsbridge_core_error_message_runtime_error));
        }
    }

    /**
     * Falls back to an empty localized message when there is no context to read the string
     * resource from.
     */
    private String message(int id) {
        Context context = serviceInstanceManager == null ? null : serviceInstanceManager.context;
        return context == null ? "" : context.getString(id);
    }

    private static void fail(BoneCallback callback, String code, String message, String localizedMsg) {
        // When both callbacks were null, the error is only logged.
        if (callback != null) {
            callback.failed(code, message, localizedMsg);
        }
    }

    /**
     * Holds nothing of its own to release.
     */
    @Override
    public void onDestroy() {
    }
}
