package com.aliyun.iot.aep.sdk.h5;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.bridge.core.BoneServiceFactoryRegistry;
import com.aliyun.iot.aep.sdk.bridge.core.BoneServiceInstanceManager;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallMode;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneMethodSpec;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneServiceFactory;
import com.aliyun.iot.aep.sdk.bridge.invoker.BoneInvoker;
import com.aliyun.iot.aep.sdk.bridge.utils.WrappedBoneCallback;
import com.aliyun.iot.aep.sdk.bridge.validator.BoneValidateListener;
import com.aliyun.iot.aep.sdk.bridge.validator.BoneValidator;
import com.aliyun.iot.aep.sdk.h5.parser.BoneCallWrapper;
import com.aliyun.iot.aep.sdk.h5.parser.BoneParser;
import com.aliyun.iot.aep.sdk.h5.queue.NativeToJsMessageQueue;
import com.aliyun.iot.aep.sdk.h5.utils.log.ALog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeChromeClient extends BoneWebChromeClient {

    /**
     * Collaborators injected by the constructor; onJsPrompt uses them for every bridged call.
     */
    public JSContext jsContext;
    public NativeToJsMessageQueue messageQueue;
    public BoneParser parser;
    public BoneValidator validator;
    public BoneInvoker invoker;
    public BoneServiceInstanceManager serviceManager;

    /**
     * Set later through setOpenPageListener; while it is null, the container method "open" fails
     * with code 501.
     */
    public IoTWebView.OnOpenNewPageListener openPageListener;


    public BridgeChromeClient(JSContext jsContext,
                              NativeToJsMessageQueue messageQueue,
                              BoneParser parser,
                              BoneValidator validator,
                              BoneInvoker invoker,
                              BoneServiceInstanceManager serviceManager) {
        super();
        this.jsContext = jsContext;
        this.messageQueue = messageQueue;
        this.parser = parser;
        this.validator = validator;
        this.invoker = invoker;
        this.serviceManager = serviceManager;
    }

    @Override
    public boolean onJsPrompt(BoneWebView view, String url, String message, String defaultValue, BoneJsPromptResult result) {
        // Returning false leaves non-bridge prompts to default handling; every path past this
        // point returns true, which marks the prompt as handled.
        if (message == null || !message.startsWith("bone://")) {
            return false;
        }

        BoneCallWrapper wrapper = parser.parse(message);
        if (wrapper == null) {
            return true;
        }

        BoneCallWrapper.Action action = wrapper.action;

        final BoneCall call = wrapper.call;
        final BoneCallback callback = wrapper.callback;

        // Adapts the prompt result to the callback interface, so each success or failure call
        // becomes one confirm() with a JSON string.
        final PromptResultCallback promptCallback = new PromptResultCallback(result);

        // 获取服务实例ID
        if (BoneCallWrapper.Action.GET_SERVICE == action) {
            // The prompt is released with an empty object before the lookup; the service id, SDK
            // version and method list reach the page through the parsed callback instead.
            promptCallback.success();
            String serviceId = serviceManager.getServiceId(wrapper.sdkName, wrapper.serviceName);
            if (TextUtils.isEmpty(serviceId)) {
                callback.failed("404", "Not Found", "未找到服务");
                ALog.e("GetService", "get service id failed, sdkName=" + wrapper.sdkName +";" + "serviceName=" + wrapper.serviceName);
            } else {
                BoneServiceFactory factory = BoneServiceFactoryRegistry.findBoneServiceFactory(wrapper.sdkName, wrapper.serviceName);

                JSONObject data = new JSONObject();
                try {
                    data.put("serviceId", serviceId);
                    data.put("sdkVersion", factory.getSDKVersion());
                    // Each entry carries a method name and its argument type codes, as built by
                    // buildMethodList.
                    data.put("methodList", buildMethodList(factory, wrapper.serviceName));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                callback.success(data);
                ALog.d("GetService", "get service id success, service id=" + serviceId);
            }

            return true;
        }

        // 直接操作容器
        if (BoneCallWrapper.Action.CALL_CONTAINER == action) {
            // Same pattern as the service lookup: the prompt returns immediately, and the
            // container method's outcome goes to the parsed callback.
            promptCallback.success();

            ALog.d("CallContainer", "call container, methodName=" + call.methodName);

            // Method names match case-insensitively. getJSONObject(0) throws when the first
            // argument is missing or is not an object, and that exception becomes a 500 failure
            // that carries the original args in extra.
            if ("registerCallback".equalsIgnoreCase(call.methodName)) {
                boolean success = false;
                try {
                    String cbName = call.args.getJSONObject(0).optString("callback");
                    messageQueue.setCallBackMethodName(cbName);
                    success = true;
                } catch (JSONException e) {
                    ALog.e("IoTWebChromeClient", "exception happened when eval BoneBridge.registerCallback", e);
                    e.printStackTrace();
                }

                if (callback != null) {
                    if (success) {
                        callback.success();
                    } else {
                        JSONObject ext = new JSONObject();
                        try {
                            ext.put("args", call.args);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callback.failed("500", "runtime exception", "运行时异常", ext);
                    }
                }
            } else if ("registerEventCallback".equalsIgnoreCase(call.methodName)) {
                boolean success = false;
                try {
                    String cbName = call.args.getJSONObject(0).optString("callback");
                    messageQueue.setEventCallBackMethodName(cbName);
                    success = true;
                } catch (JSONException e) {
                    ALog.e("IoTWebChromeClient", "exception happened when eval BoneBridge.registerEventCallback", e);
                    e.printStackTrace();
                }

                if (callback != null) {
                    if (success) {
                        callback.success();
                    } else {
                        JSONObject ext = new JSONObject();
                        try {
                            ext.put("args", call.args);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callback.failed("500", "runtime exception", "运行时异常", ext);
                    }
                }
            } else if ("open".equalsIgnoreCase(call.methodName)) {
                if (openPageListener == null) {
                    callback.failed("501", "Not implemented", "未实现的方法");
                } else {
                    JSONArray array = call.args;
                    // With no args the call returns here without answering the page callback.
                    if (array == null) {
                        return true;
                    }

                    // Args are positional: index 0 is the URL and index 2 an optional options
                    // object. For example, ["page.html", null, {"expectReceiveResult": true}]
                    // routes to onOpenNewPageForResult, while a missing or non-object third entry
                    // routes to onOpenNewPage.
                    String openPageUrl = array.optString(0);
                    boolean expectReceiveResult = array.optJSONObject(2) != null && array.optJSONObject(2).optBoolean("expectReceiveResult", false);
                    try {
                        if (expectReceiveResult) {
                            openPageListener.onOpenNewPageForResult(openPageUrl, callback);
                        } else {
                            openPageListener.onOpenNewPage(openPageUrl, callback);
                        }
                    } catch (Exception e) {
                        ALog.e("IoTWebChromeClient", "exception happened when eval onOpenNewPageListener.onOpenNewPageForResult", e);
                        callback.failed("500", "runtime exception", "运行时异常");
                    }
                }
            } else {
                callback.failed("501", "not implemented", "未实现的方法");
                ALog.e("CallContainer", "invalid method name " + call.methodName);
            }

            return true;
        }

        // 异步调用
        if (BoneCallMode.ASYNC == call.mode) {
            promptCallback.respond(messageQueue.popAndEncode(false));
        }

        ALog.d("CallService", "call service:serviceId=" + call.serviceId +";methodName=" + call.methodName +";args=" + call.args.toString());
        // Only an authorized call reaches the invoker, which receives both the prompt callback and
        // the page callback, each wrapped.
        validator.validate(jsContext, call, new BoneValidateListener() {

            @Override
            public void onAuthorized() {
                invoker.invoke(jsContext, call, new WrappedBoneCallback(promptCallback), new WrappedBoneCallback(callback));
            }

            @Override
            public void onPermissionDie(String code, String message, String localMsg) {
                // A denial goes to whichever channel is still open: the page callback for async
                // calls, whose prompt was already answered, or the prompt result for sync calls.
                if (BoneCallMode.ASYNC == call.mode) {
                    callback.failed(code, message, localMsg);
                } else {
                    promptCallback.failed(code, message, localMsg);
                }

                ALog.e("CallService.validate", "Permission died:serviceId=" + call.serviceId + ";methodName=" + call.methodName);
            }
        });

        return true;
    }


    /**
     * Parameters of these types are left out of the advertised argument list.
     */
    public static boolean isContextType(Class<?> clazz) {
        return clazz == JSContext.class || clazz == BoneCall.class || clazz == BoneCallback.class;
    }

    public void setOpenPageListener(IoTWebView.OnOpenNewPageListener openPageListener) {
        this.openPageListener = openPageListener;
    }

    /**
     * Maps a boxed or JSON parameter type to a one-letter code, e.g. Integer to "i" and JSONArray
     * to "a". Primitive classes such as int.class do not match, and like any other unlisted type
     * they throw.
     */
    public static String getTypeDescription(Class<?> clazz) {
        if (Integer.class == clazz) {
            return "i";
        } else if (Long.class == clazz) {
            return "l";
        } else if (Boolean.class == clazz) {
            return "b";
        } else if (Double.class == clazz) {
            return "d";
        } else if (String.class == clazz) {
            return "s";
        } else if (JSONObject.class == clazz) {
            return "o";
        } else if (JSONArray.class == clazz) {
            return "a";
        }

        ALog.e("IoTWebChromeClient", "exception happens when call getTypeDescription:");
        throw new RuntimeException("invalid class type :" + clazz);
    }

    /**
     * Builds [{"name": ..., "args": [...]}] from the factory's method specs for the service. For
     * example, parameters (JSContext, String, Integer, BoneCallback) give args ["s","i"].
     */
    public static JSONArray buildMethodList(BoneServiceFactory factory, String serviceName) {
        JSONArray methods = new JSONArray();
        for (BoneMethodSpec spec : factory.getMethods(serviceName)) {
            try {
                JSONObject method = new JSONObject();
                method.put("name", spec.name);

                JSONArray args = new JSONArray();

                for(Class<?> clazz : spec.parameterTypes) {
                    if (isContextType(clazz)) {
                        continue;
                    }
                    args.put(getTypeDescription(clazz));
                }

                method.put("args", args);
                methods.put(method);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return methods;
    }

    /**
     * Answers the JS prompt: respond passes a ready-made string, success sends the data object,
     * and failed sends an error object.
     */
    public static class PromptResultCallback implements BoneCallback {
        public BoneJsPromptResult result;

        public PromptResultCallback(BoneJsPromptResult result) {
            this.result = result;
        }

        public void respond(String data) {
            result.confirm(data);
        }

        @Override
        public void failed(String errorCode, String errorMessage, String localizedError) {
            failed(errorCode, errorMessage, localizedError, null);
        }

        @Override
        public void success() {
            success(null);
        }

        @Override
        public void failed(String errorCode, String errorMessage, String localizedError, JSONObject extra) {
            // The error shape is {"code","message","localMsg","extra"}; org.json's put with a null
            // value removes the key, so a null extra leaves "extra" out.
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", errorCode);
                ret.put("message", errorMessage);
                ret.put("localMsg", localizedError);
                ret.put("extra", extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result.confirm(ret.toString());
        }

        @Override
        public void success(JSONObject data) {
            // A null payload is confirmed as "{}", so this method always sends parseable JSON.
            if (data == null) {
                data = new JSONObject();
            }
            result.confirm(data.toString());
        }
    }
}
