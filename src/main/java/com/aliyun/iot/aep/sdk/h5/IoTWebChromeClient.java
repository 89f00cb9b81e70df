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

/**
 * WebChromeClient的处理方法，完成Bone框架底层逻辑。
 */
@SuppressWarnings("all")
public class IoTWebChromeClient extends BoneWebChromeClient {
    public static final String TAG = "IoTWebChromeClient";

    //框架上下文
    public JSContext jsContext;

    //消息队列
    public NativeToJsMessageQueue messageQueue;
    //解析器
    public BoneParser parser;
    //依赖校验器
    public BoneValidator validator;
    //依赖执行器
    public BoneInvoker invoker;

    /**
     * Resolves an SDK name plus service name to the id sent back by a lookup; an empty or null id
     * is reported as 404.
     */
    public BoneServiceInstanceManager boneServiceInstanceManager;

    /**
     * 创建自己的WebChromeClient
     */
    public IoTWebChromeClient(JSContext context,
                            NativeToJsMessageQueue messageQueue,
                            BoneParser parser,
                            BoneValidator validator,
                            BoneInvoker invoker,
                       BoneServiceInstanceManager boneServiceInstanceManager) {
        this.jsContext = context;
        this.messageQueue = messageQueue;
        this.parser = parser;
        this.validator = validator;
        this.invoker = invoker;
        this.boneServiceInstanceManager = boneServiceInstanceManager;
    }

    /**
     * bone内定的原生服务类型不用描述
     */
    public static boolean isDefault(Class type) {
        // getMethodsDescription skips these three types, so they never appear in a method's "args"
        // list sent to the page.
        if (type == JSContext.class) {
            return true;
        }
        if (type == BoneCall.class) {
            return true;
        }
        if (type == BoneCallback.class) {
            return true;
        }
        return false;
    }

    /**
     * 生成服务方法描述
     * @return json array，每项包含方法名"name"和参数类型标识列表"args"
     */
    public static JSONArray getMethodsDescription(BoneServiceFactory factory,String boneServiceName) {
        // A method spec whose parameter type has no code makes getTypeDescription throw; that
        // RuntimeException is caught below and the method is left out, so the array can be shorter
        // than the spec list.
        JSONArray rootArray = new JSONArray();
        for (BoneMethodSpec spec : factory.getMethods(boneServiceName)) {
            try {
                JSONObject serviceObject = new JSONObject();
                serviceObject.put("name", spec.name);

                JSONArray argArray = new JSONArray();
                // For example, parameters (JSContext, String, JSONObject) give "args": ["s","o"],
                // because JSContext is skipped.
                for (Class arg : spec.parameterTypes) {
                    if (isDefault(arg)) {
                        continue;
                    }
                    String typeDescription = getTypeDescription(arg);
                    argArray.put(typeDescription);
                }
                serviceObject.put("args", argArray);
                rootArray.put(serviceObject);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return rootArray;
    }

    public static String getTypeDescription(final Class c) {
        // Matching is by identity with the boxed classes, so a primitive such as int.class, or any
        // other type, falls through to the exception.
        if (Integer.class == c) {
            return "i";
        } else if (Long.class == c) {
            return "l";
        } else if (Boolean.class == c) {
            return "b";
        } else if (Double.class == c) {
            return "d";
        } else if (String.class == c) {
            return "s";
        } else if (JSONObject.class == c) {
            return "o";
        } else if (JSONArray.class == c) {
            return "a";
        } else {
            ALog.e(TAG, "exception happens when call getTypeDescription:");
            throw new RuntimeException("invalid class type :" + c);
        }
    }

    /**
     * 回调js前端
     */
    public static class PromptCallback implements BoneCallback {
        /**
         * Every reply, success or failure, is written through result.confirm as a JSON string.
         */
        public BoneJsPromptResult result;

        public PromptCallback(BoneJsPromptResult result) {
            this.result = result;
        }

        public void confirm(String var) {
            result.confirm(var);
        }

        @Override
        public void success() {
            success(null);
        }

        @Override
        public void success(JSONObject data) {
            // A success without data confirms "{}" instead of a null value.
            if (null == data) {
                data = new JSONObject();
            }
            result.confirm(data.toString());
        }

        @Override
        public void failed(String code, String message, String localizedMsg) {
            failed(code, message, localizedMsg, null);
        }

        @Override
        public void failed(String code, String message, String localizedMsg, JSONObject realError) {
            // The error goes back as JSON with keys code, message, localMsg and extra; org.json's
            // put with a null value removes the key, so a null realError leaves "extra" out.
            JSONObject object = new JSONObject();
            try {
                object.put("code", code);
                object.put("message", message);
                object.put("localMsg", localizedMsg);
                object.put("extra", realError);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result.confirm(object.toString());
        }
    }


    /**
     * While null, the container "open" call fails with 501.
     */
    public IoTWebView.OnOpenNewPageListener onOpenNewPageListener;

    /**
     * 设置打开新窗口监听器
     * 当容器的open方法被调用的时候，调用到这个监听器
     */
    public void setOnOpenNewPageListener(IoTWebView.OnOpenNewPageListener onOpenNewPageListener) {
        this.onOpenNewPageListener = onOpenNewPageListener;
    }

    /**
     * js前端控制这里执行java代码，js会触发下边的函数，同步等待java端回调（confirm or cancel）
     */
    @Override
    public boolean onJsPrompt(BoneWebView view, final String url, String message, String defaultValue, BoneJsPromptResult result) {
        //无特殊格式需要处理的交给系统处理
        if (message == null || !message.startsWith("bone://")) {
            // Returning false leaves ordinary prompts to the WebView or, through the hub, to a
            // custom client.
            return false;
        }
        /*--------------以下消息都以此协议打头-----------------------*/
        BoneCallWrapper wrapper = parser.parse(message);
        if (wrapper == null) {
            return true;
        }

        final BoneCallback asyncCallback = wrapper.callback;
        final BoneCall call = wrapper.call;
        //同步回调
        final PromptCallback syncCallback = new PromptCallback(result);

        if (BoneCallWrapper.Action.GET_SERVICE == wrapper.action) {
            // The prompt is released at once with "{}"; the lookup outcome goes back only through
            // asyncCallback.
            syncCallback.success();
            final String boneServiceId = boneServiceInstanceManager.getServiceId(wrapper.sdkName, wrapper.serviceName);
            if (TextUtils.isEmpty(boneServiceId)) {
                asyncCallback.failed("404", "Not Found", "未找到服务");
                ALog.e("GetService", "get service id failed, sdkName=" + wrapper.sdkName + ";serviceName=" + wrapper.serviceName);

            } else {
                final BoneServiceFactory factory = BoneServiceFactoryRegistry.findBoneServiceFactory(wrapper.sdkName, wrapper.serviceName);

                JSONObject serviceObject = new JSONObject();
                // If filling the object fails, the exception is printed and the partly filled
                // object is still sent as a success.
                try {
                    serviceObject.put("serviceId", boneServiceId);
                    serviceObject.put("sdkVersion", factory.getSDKVersion());
                    serviceObject.put("methodList", getMethodsDescription(factory, wrapper.serviceName));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                asyncCallback.success(serviceObject);

                ALog.d("GetService", "get service id success, service id=" + boneServiceId);
            }

            return true;
        } else if (BoneCallWrapper.Action.CALL_CONTAINER == wrapper.action) {
            //消除同步等待
            syncCallback.success();

            /*---------------下边处理容器自定义服务---------------*/
            ALog.d("CallContainer", "call container, methodName=" + call.methodName);
            // Method names match ignoring case. The first argument must be a JSON object, and its
            // "callback" field names the JS function; a missing field is stored as an empty
            // string.
            if ("registerCallback".equalsIgnoreCase(call.methodName)) {
                boolean isSuccess = false;
                try {
                    // getJSONObject throws JSONException when index 0 is absent or not an object,
                    // which leads to the 500 reply that echoes the args.
                    JSONObject obj = call.args.getJSONObject(0);
                    final String callback = obj.optString("callback");
                    this.messageQueue.setCallBackMethodName(callback);
                    isSuccess = true;
                } catch (JSONException e) {
                    ALog.e(TAG, "exception happened when eval BoneBridge.registerCallback", e);
                    e.printStackTrace();
                }
                // A call without an async callback still registers the name but gets no result.
                if (asyncCallback != null) {
                    if (isSuccess) {
                        asyncCallback.success();
                    } else {
                        JSONObject errObj = new JSONObject();
                        try {
                            errObj.put("args", call.args);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        asyncCallback.failed("500", "runtime exception", "运行时异常", errObj);
                    }
                }
            } else if ("registerEventCallback".equalsIgnoreCase(call.methodName)) {
                boolean isSuccess = false;
                try {
                    JSONObject obj = call.args.getJSONObject(0);
                    final String callback = obj.optString("callback");
                    this.messageQueue.setEventCallBackMethodName(callback);
                    isSuccess = true;
                } catch (JSONException e) {
                    ALog.e(TAG, "exception happened when eval BoneBridge.registerEventCallback", e);
                    e.printStackTrace();
                }
                if (asyncCallback != null) {
                    if (isSuccess) {
                        asyncCallback.success();
                    } else {
                        JSONObject errObj = new JSONObject();
                        try {
                            errObj.put("args", call.args);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        asyncCallback.failed("500", "runtime exception", "运行时异常", errObj);
                    }
                }
            } else if("open".equalsIgnoreCase(call.methodName)) {
                if(this.onOpenNewPageListener == null) {
                    asyncCallback.failed("501", "Not implemented", "未实现的方法");
                    return true;
                }
                JSONArray args = call.args;
                // With no args nothing is sent on the async channel; the prompt was already
                // released above.
                if(args == null) {
                    return true;
                }
                // Index 0 is the page URL and index 2 the options object; index 1 is not read
                // here.
                String pageUrl = args.optString(0);
                JSONObject opts = args.optJSONObject(2);
                // 未传选项时按不需要返回结果处理
                boolean expectReceiveResult = opts != null && opts.optBoolean("expectReceiveResult", false);
                // For example, options {"expectReceiveResult":true} go to onOpenNewPageForResult,
                // while a missing or non-object entry at index 2 opens without a result.
                try {
                    if(expectReceiveResult) {
                        this.onOpenNewPageListener.onOpenNewPageForResult(pageUrl, asyncCallback);
                    } else {
                        this.onOpenNewPageListener.onOpenNewPage(pageUrl, asyncCallback);
                    }
                } catch (Exception e) {
                    ALog.e(TAG, "exception happened when eval onOpenNewPageListener.onOpenNewPageForResult", e);
                    asyncCallback.failed("500", "runtime exception", "运行时异常");
                }
            } else {
                asyncCallback.failed("501", "not implemented", "未实现的方法");
                ALog.e("CallContainer", "invalid method name " + call.methodName);
            }

            return true;
        } else {
            // The prompt answers now with whatever the queue pops, not with this call's result,
            // which later arrives through asyncCallback.
            if (BoneCallMode.ASYNC == call.mode) {
                //获取前一次的异步回调，丢给同步回调
                syncCallback.confirm(messageQueue.popAndEncode(false));
            }

            ALog.d("CallService", "call service:serviceId=" + call.serviceId
                    + ";methodName=" + call.methodName + ";args=" + call.args.toString());

            //鉴权事件监听
            BoneValidateListener listener = new BoneValidateListener() {

                // Runs only once validation passes; the invoker gets the prompt channel and the
                // async channel as separate wrapped callbacks.
                @Override
                public void onAuthorized() {
                    //调用成功后，获得回调函数具体参数，通过同步返回js前端
                    invoker.invoke(jsContext, call,
                            new WrappedBoneCallback(syncCallback),//同步返回回调
                            new WrappedBoneCallback(asyncCallback)//异步返回回调
                    );
                }

                @Override
                public void onPermissionDie(String code, String message, String subMessage) {
                    // In async mode a denial is reported through asyncCallback; in sync mode it answers the waiting prompt.
                    if (BoneCallMode.ASYNC == call.mode) {
                        asyncCallback.failed(code, message, subMessage);
                    }else {
                        syncCallback.failed(code, message, subMessage);
                    }
                    ALog.e("CallService.validate", "Permission died:serviceId=" + call.serviceId
                            + ";methodName=" + call.methodName);
                }
            };

            //鉴权
            validator.validate(jsContext, call, listener);
        }
        return true;
    }
}
