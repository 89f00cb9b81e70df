/*
 * Routes JavaScript bridge actions for discovering and calling services to a `BHAJSBridgeCallImpl`
 * delegate, replying through the callback context. Each action receives its arguments as a JSON
 * object string, reads named keys, and either hands the work to the delegate or builds a result
 * itself. The delegate is created in `initialize`, so that call has to happen before any action or
 * lifecycle forward.
 */
package com.aliyun.sdk.lighter.bridge.caller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.aliyun.sdk.lighter.bridge.BHACallBackContext;
import com.aliyun.sdk.lighter.bridge.BHAJSApiPlugin;
import com.aliyun.sdk.lighter.bridge.BHAResult;
import com.aliyun.sdk.lighter.webview.protocol.IBHAWebView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BHAJSBridgeCall extends BHAJSApiPlugin {

    /**
     * Shared by every action handler and lifecycle forward; it stays null until `initialize` runs.
     */
    public BHAJSBridgeCallImpl callImpl;

    /**
     * Call a method of a Service
     */
    public void callService(BHACallBackContext callBackContext, String data) {
        try {
            // Input that is not JSON object text throws here and is reported through the catch as
            // an error carrying the exception message.
            JSONObject params = new JSONObject(data);
            String serviceId = params.optString("serviceId");
            String methodName = params.optString("methodName");
            // `optJSONArray` yields null when "args" is missing or not an array, and that null is
            // passed on unchanged.
            JSONArray args = params.optJSONArray("args");
            // Success is not reported here; any reply comes from the delegate through the same
            // callback context.
            callImpl.callService(serviceId, methodName, args, callBackContext);
        } catch (Exception e) {
            callBackContext.error(e.getLocalizedMessage());
        }
    }

    @Override
    public boolean execute(String action, String data, BHACallBackContext callbackContext) {
        // Matching is exact and case-sensitive; returning false tells the caller the action was
        // not handled.
        if ("getService".equals(action)) {
            getService(callbackContext, data);
            return true;
        } else if ("callService".equals(action)) {
            callService(callbackContext, data);
            return true;
        } else if ("getServiceList".equals(action)) {
            getServiceList(callbackContext, data);
            return true;
        }
        return false;
    }

    /**
     * Get the Service instance id
     */
    public void getService(BHACallBackContext callBackContext, String data) {
        try {
            JSONObject params = new JSONObject(data);
            String serviceName = params.optString("serviceName");
            String sdkName = params.optString("sdkName");
            // If the key is absent, "*" is passed instead of an empty string.
            String minSdkVer = params.optString("minSdkVer", "*");
            if (null != callImpl) {
                callImpl.getServiceInfo(serviceName, sdkName, minSdkVer);
            }

            // get serviceId through serviceInstanceManager
            String serviceId = callImpl.serviceInstanceManager.getServiceId(sdkName, serviceName);
            // `TextUtils.isEmpty` treats null and "" alike, so either gives an error result whose
            // "error" key holds a message; otherwise the reply is {"serviceId": id}.
            if (!TextUtils.isEmpty(serviceId)) {
                BHAResult result = new BHAResult();
                result.addData("serviceId", serviceId);
                callBackContext.success(result);
            } else {
                BHAResult result = new BHAResult();
                result.addData("error", "the method that you need to call is not finded");
                callBackContext.error(result);
            }
        } catch (Exception e) {
            callBackContext.error(e.getLocalizedMessage());
        }
    }

    public void getServiceList(BHACallBackContext callBackContext, String data) {
        try {
            // The list comes from a static method, and the data argument is not read.
            List<String> serviceNames = BHAJSBridgeCallImpl.getServiceList();
            if (null != serviceNames) {
                // Serialized as a JSON array, so each name is a quoted string.
                callBackContext.success(new JSONArray(serviceNames).toString());
            } else {
                // Only a null list fails, with no message; an empty list succeeds as "[]".
                callBackContext.error();
            }
        } catch (Exception e) {
            callBackContext.error(e.getLocalizedMessage());
        }
    }

    @Override
    public void initialize(Context context, IBHAWebView webView) {
        super.initialize(context, webView);
        // The parent is initialized first, then a fresh delegate is created with the same context
        // and web view.
        callImpl = new BHAJSBridgeCallImpl(context, webView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The delegate is notified after the parent has handled the result.
        callImpl.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callImpl.onDestroy();
    }
}
