package com.aliyun.iot.aep.sdk.h5.parser;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallMode;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.h5.queue.NativeToJsMessageQueue;
import com.aliyun.iot.aep.sdk.h5.queue.PluginResult;
import com.aliyun.iot.aep.sdk.h5.utils.log.ALog;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoneParserImpl implements BoneParser {

    public NativeToJsMessageQueue queue;

    /**
     * Required because every async callback that parse creates posts its result into this queue.
     */
    public BoneParserImpl(NativeToJsMessageQueue queue) {
        if(queue == null){
            throw new IllegalArgumentException("queue can not be null");
        }
        this.queue = queue;
    }

    @Override
    public BoneCallWrapper parse(String data) {

        // Null or empty input, an unknown action and malformed JSON all return null, so callers
        // must check the result.
        if(TextUtils.isEmpty(data)){
            return null;
        }

        if(data.startsWith("bone://")){
            data = data.substring(7);
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString yields an empty string for a missing key, so absent fields arrive as empty
            // strings rather than null, while minSdkVersion falls back to "*".
            String action = jsonObject.optString("action");

            String serviceName = jsonObject.optString("serviceName");
            String sdkName = jsonObject.optString("sdkName");
            String minSdkVersion = jsonObject.optString("minSdkVersion", "*");

            String serviceId = jsonObject.optString("serviceId");
            String methodName = jsonObject.optString("methodName");
            // Null when args is missing or is not an array.
            JSONArray args = jsonObject.optJSONArray("args");
            String callbackId = jsonObject.optString("callbackId");

            BoneCallWrapper boneCallWrapper = new BoneCallWrapper();
            // Action names match without regard to case, so callService and CALLSERVICE both map
            // to CALL_SERVICE.
            if("getService".equalsIgnoreCase(action)){
                boneCallWrapper.action = BoneCallWrapper.Action.GET_SERVICE;
            }
            else if("callService".equalsIgnoreCase(action)){
                boneCallWrapper.action = BoneCallWrapper.Action.CALL_SERVICE;
            }
            else if("callContainer".equalsIgnoreCase(action)){
                boneCallWrapper.action = BoneCallWrapper.Action.CALL_CONTAINER;
            }
            else{
                ALog.e("BoneParserImpl", "invalid action : " + action);
                return null;
            }

            boneCallWrapper.sdkName = sdkName;
            boneCallWrapper.sdkVersion = minSdkVersion;
            boneCallWrapper.serviceName = serviceName;

            BoneCall call = new BoneCall();
            call.serviceId = serviceId;
            call.methodName = methodName;
            call.args = args;
            call.mode = BoneCallMode.SYNC;
            boneCallWrapper.call = call;

            // The callbackId decides the mode: empty keeps SYNC with no callback, and any other
            // value switches to ASYNC with a callback bound to that id.
            if(!TextUtils.isEmpty(callbackId)){
                call.mode = BoneCallMode.ASYNC;
                // The queue is held weakly, so a pending callback does not keep the queue
                // reachable on its own.
                boneCallWrapper.callback = new QueueCallback(new WeakReference<>(queue), callbackId);
            }

            return boneCallWrapper;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a bridge result back to JavaScript by queueing a PluginResult under the request's
     * callbackId. Once the queue has been collected, results are dropped without notice.
     */
    public static class QueueCallback implements BoneCallback {

        public WeakReference<NativeToJsMessageQueue> queueRef;
        public String callbackId;

        public QueueCallback(WeakReference<NativeToJsMessageQueue> queueRef, String callbackId) {
            this.queueRef = queueRef;
            this.callbackId = callbackId;
        }

        @Override
        public void success() {
            success(null);
        }

        @Override
        public void failed(String code, String message, String localizedMsg) {
            failed(code, message, localizedMsg, null);
        }

        @Override
        public void failed(String code, String msg, String localizedMsg, JSONObject extra) {
            // This early check skips building the error object when there is nowhere to send it.
            // The reference is read again below because it can be cleared in between.
            if(queueRef.get() == null){
                // queue already garbage collected
                return;
            }
            // A failed put is only printed, so the error is still sent with whatever fields were
            // set.
            JSONObject errorInfo = new JSONObject();
            try {
                errorInfo.put("code", code);
                errorInfo.put("message", msg);
                errorInfo.put("localizedMsg", localizedMsg);
                if(extra != null){
                    errorInfo.put("extra", extra);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, errorInfo);

            NativeToJsMessageQueue queue = queueRef.get();
            if(queue != null){
                queue.addPluginResult(pluginResult, callbackId);
            }
        }

        @Override
        public void success(JSONObject jsonObject) {
            if(queueRef.get() == null){
                // queue already garbage collected
                return;
            }
            // A null payload sends a bare OK result with no message.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
            if(jsonObject != null){
                pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            }

            NativeToJsMessageQueue queue = queueRef.get();
            if(queue != null){
                queue.addPluginResult(pluginResult, callbackId);
            }
        }
    }


}
