/*
 * Bridges calls from web pages to registered native services. The constructor builds one
 * service-instance manager and passes it to a sync invoker. It wraps that invoker in an async
 * invoker and combines both in a default invoker, then builds the context that services see.
 * callService uses CallBuilder to turn a service id, a method name and JSON arguments into a call,
 * which it marks async when the callback context has a token. The validator checks the call
 * against the context, and only once it is authorized does the invoker run it, with results
 * returned through ContextCallback. getServiceInfo and describeMethods report a service's id, SDK
 * version and methods, with short type codes for the arguments.
 */
package com.aliyun.sdk.lighter.bridge.caller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.bridge.core.BoneServiceFactoryRegistry;
import com.aliyun.iot.aep.sdk.bridge.core.BoneServiceInstanceManager;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallMode;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneMethodSpec;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneServiceFactory;
import com.aliyun.iot.aep.sdk.bridge.invoker.AsyncBoneInvoker;
import com.aliyun.iot.aep.sdk.bridge.invoker.BoneInvoker;
import com.aliyun.iot.aep.sdk.bridge.invoker.DefaultBoneInvoker;
import com.aliyun.iot.aep.sdk.bridge.invoker.SyncBoneInvoker;
import com.aliyun.iot.aep.sdk.bridge.validator.BoneValidateListener;
import com.aliyun.iot.aep.sdk.bridge.validator.BoneValidator;
import com.aliyun.iot.aep.sdk.bridge.validator.BoneValidatorManager;
import com.aliyun.sdk.lighter.bridge.BHACallBackContext;
import com.aliyun.sdk.lighter.bridge.BHAResult;
import com.aliyun.sdk.lighter.bridge.caller.base.ActivityLifeCircleManagerImpl;
import com.aliyun.sdk.lighter.bridge.caller.base.BoneCallWrapper;
import com.aliyun.sdk.lighter.bridge.caller.base.OnActivityResultManagerImpl;
import com.aliyun.sdk.lighter.bridge.caller.base.OnNewIntentManagerImpl;
import com.aliyun.sdk.lighter.bridge.caller.queue.NativeToJsMessageQueue;
import com.aliyun.sdk.lighter.bridge.caller.queue.PluginResult;
import com.aliyun.sdk.lighter.webview.protocol.IBHAWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one bridge session per web view; the constructor creates all the collaborators together,
 * so the queue used by CallBuilder is the same one the context sends events through.
 */
public class BHAJSBridgeCallImpl {
    public JSContext jsContext;

    public BoneInvoker invoker;

    public CallBuilder callBuilder;

    public BoneServiceInstanceManager serviceInstanceManager;//serviceid 管理类

    public BoneValidator validator;

    /**
     * Shared by CallBuilder, which holds it strongly, and by the context, which holds it only
     * weakly, so this field helps keep it alive.
     */
    public NativeToJsMessageQueue messageQueue;

    //activity life cycle
    public ActivityLifeCircleManagerImpl activityLifeCircleManager;
    /**
     * The context keeps only weak references to these three managers, so these fields keep them
     * reachable for as long as this object lives.
     */
    public OnActivityResultManagerImpl activityResultManager;
    public OnNewIntentManagerImpl newIntentManager;

    /**
     * Order matters: the sync invoker must exist before the async one that wraps it, and the queue
     * before CallBuilder, whose constructor rejects a null queue.
     */
    public BHAJSBridgeCallImpl(Context context, IBHAWebView webView) {
        this.serviceInstanceManager = new BoneServiceInstanceManager(context);
        SyncBoneInvoker syncInvoker = new SyncBoneInvoker(serviceInstanceManager);
        AsyncBoneInvoker asyncInvoker = new AsyncBoneInvoker(syncInvoker);
        this.invoker = new DefaultBoneInvoker(asyncInvoker, syncInvoker);
        this.activityLifeCircleManager = new ActivityLifeCircleManagerImpl();
        this.activityResultManager = new OnActivityResultManagerImpl();
        this.newIntentManager = new OnNewIntentManagerImpl();
        this.messageQueue=new NativeToJsMessageQueue();
        this.callBuilder = new CallBuilder(messageQueue);
        this.validator = BoneValidatorManager.getDefaultValidator();
        this.jsContext = new BHAJSBridgeContext(webView, activityLifeCircleManager,activityResultManager,newIntentManager, messageQueue);
    }

    /**
     * Returns a new list copied from the registry's dump, so callers may change it; if the dump
     * throws, the exception is printed and an empty list is returned.
     */
    public static List<String> getServiceList() {
        List<String> serviceList = new ArrayList<>();
        try {
            serviceList = new ArrayList<>(BoneServiceFactoryRegistry.dump());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serviceList;
    }


    /**
     * Forwards only when the context is the bridge's own type, since that type is the one that can
     * reach the result manager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(jsContext != null && jsContext instanceof BHAJSBridgeContext) {
            ((BHAJSBridgeContext) jsContext).onActivityResult(requestCode, resultCode, intent);
        }
    }

    public  void onDestroy() {
        if(jsContext != null && jsContext instanceof BHAJSBridgeContext) {
            ((BHAJSBridgeContext) jsContext).onDestroy();
        }
    }

    /**
     * Types the bridge supplies itself instead of taking them from JS arguments; describeMethods
     * skips these, so a method (JSContext, String, BoneCallback) is reported with the single
     * argument s.
     */
    public static boolean isInjectedType(Class clazz) {
        if (clazz == JSContext.class) {
            return true;
        } else if (clazz == BoneCall.class) {
            return true;
        } else if (clazz == BoneCallback.class) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Entries are added in order, so if no factory is found or describing its methods fails, the
     * exception is printed and the returned object holds only the entries added before the
     * failure.
     */
    public JSONObject getServiceInfo(String className ,String app ,String method){
        String serviceId = serviceInstanceManager.getServiceId(app,className);
        BoneServiceFactory factory = BoneServiceFactoryRegistry.findBoneServiceFactory(app,className);
        JSONObject serviceInfo = new JSONObject();
        try {
            serviceInfo.put("serviceId", serviceId);
            serviceInfo.put("sdkVersion", factory.getSDKVersion());
            serviceInfo.put("methodList", describeMethods(factory,className));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serviceInfo;
    }

    /**
     * Nothing reaches a service unless the validator calls onAuthorized. An exception thrown while
     * building or logging the call is printed and swallowed, with no reply through
     * callBackContext.
     */
    public void callService(String serviceId,String method,JSONArray args,BHACallBackContext callBackContext){
        try {
            BoneCallWrapper wrapper = callBuilder.build(serviceId, method, args, callBackContext);

            final BoneCall call = wrapper.call;
            // Both callbacks wrap the same callback context, so whichever path the invoker takes,
            // the result reaches the JS caller through it.
            final BoneCallback asyncCallback = new ContextCallback(callBackContext);
            final BoneCallback syncCallback = new ContextCallback(callBackContext);


            ALog.d("CallService", "call service:serviceId=" + call.serviceId
                    + ";methodName=" + call.methodName
                    + ";args=" + call.args.toString());

            validator.validate(jsContext, call, new BoneValidateListener() {
                @Override
                public void onAuthorized() {
                    invoker.invoke(
                            jsContext,
                            call,
                            syncCallback,
                            asyncCallback
                    );
                }

                @Override
                public void onPermissionDie(String code, String msg, String module) {
                    // The failure goes to the callback that matches the call's mode; CallBuilder
                    // sets ASYNC when the callback context has a token and SYNC otherwise.
                    if (BoneCallMode.ASYNC == call.mode) {
                        asyncCallback.failed(code, msg, module);
                    } else {
                        syncCallback.failed(code, msg, module);
                    }

                    ALog.e("CallService.validate", "Permission died:serviceId=" + call.serviceId
                            + ";methodName=" + call.methodName);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Each method spec becomes {name, args}, where args lists one type code for each parameter
     * that is not injected. A parameter type with no code makes getTypeDescriptor throw; that
     * RuntimeException is caught per method, so that method is left out while the rest are still
     * listed. Example: specs foo(int, JSContext) and bar(Object) give [{name: foo, args: [i]}].
     */
    public static JSONArray describeMethods(BoneServiceFactory factory, String className) {
        // Get Methods
        JSONArray methodList = new JSONArray();
        for (BoneMethodSpec m : factory.getMethods(className)) {
            try {
                // MethodName
                JSONObject methodObj = new JSONObject();
                methodObj.put("name", m.name);

                // Args
                JSONArray args = new JSONArray();
                Class[] parameterTypes = m.parameterTypes.toArray(new Class[0]);
                for (Class clazz : parameterTypes) {
                    if (!isInjectedType(clazz)) {
                        args.put(getTypeDescriptor(clazz));
                    }
                }
                methodObj.put("args", args);
                methodList.put(methodObj);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return methodList;
    }

    /**
     * Maps int, long, boolean and double, boxed or primitive, to i, l, b and d, and maps String,
     * JSONObject and JSONArray to s, o and a. Primitives are matched by class name because
     * int.class is a different object from Integer.class. Any other type, such as float or Object,
     * is logged and throws.
     */
    public static String getTypeDescriptor(Class clazz) {
        String typeDesc = "";
        if (Integer.class == clazz || "int".equals(clazz.getName())) {
            typeDesc = "i";
        } else if (Long.class == clazz || "long".equals(clazz.getName())) {
            typeDesc = "l";
        } else if (Boolean.class == clazz || "boolean".equals(clazz.getName())) {
            typeDesc = "b";
        } else if (Double.class == clazz || "double".equals(clazz.getName())) {
            typeDesc = "d";
        } else if (String.class == clazz) {
            typeDesc = "s";
        } else if (JSONObject.class == clazz) {
            typeDesc = "o";
        } else if (JSONArray.class == clazz) {
            typeDesc = "a";
        } else {
            ALog.e("BHAJSBridgeOldCall", "exception happens when call getTypeDescription:");
            throw new RuntimeException("invalid class type :" + clazz);
        }
        return typeDesc;
    }



    /**
     * Turns raw JS call data into a CALL_SERVICE wrapper; it is an inner class, so an instance can
     * only be created through an enclosing bridge.
     */
    public class CallBuilder {

        public NativeToJsMessageQueue queue;

        public CallBuilder(NativeToJsMessageQueue queue) {
            if (queue == null) {
                throw new IllegalArgumentException("queue can not be null");
            }
            this.queue = queue;
        }

        /**
         * Returns null for an empty serviceId. A call starts as SYNC; a non-empty token from the
         * callback context switches it to ASYNC and attaches a QueueCallback that posts results to
         * the queue under that token. callBackContext must not be null, because its token is
         * always read.
         */
        public BoneCallWrapper build(String serviceId, String method, JSONArray args,BHACallBackContext callBackContext) {
            if (TextUtils.isEmpty(serviceId)) {
                return null;
            }

            String token = callBackContext.getToken();

            BoneCallWrapper callWrapper = new BoneCallWrapper();
            callWrapper.action = BoneCallWrapper.Action.CALL_SERVICE;

            BoneCall call = new BoneCall();
            call.serviceId = serviceId;
            call.methodName = method;
            call.args = args;
            call.mode = BoneCallMode.SYNC;
            callWrapper.call = call;

            if (!TextUtils.isEmpty(token)) {
                call.mode = BoneCallMode.ASYNC;

                // Only a weak reference goes into the callback, so a pending async call does not
                // keep the queue alive, and results that arrive after the queue is collected are
                // dropped.
                WeakReference<NativeToJsMessageQueue> weakQueue =
                        new WeakReference<NativeToJsMessageQueue>(queue);
                BoneCallback callback = new QueueCallback(weakQueue, token);
                callWrapper.callback = callback;
            }

            return callWrapper;
        }

    }

    /**
     * Posts results to the message queue as plugin results keyed by the JS token; each method does
     * nothing once the queue has been collected.
     */
    public static class QueueCallback implements BoneCallback {
        public WeakReference<NativeToJsMessageQueue> queueRef;
        public String token;

        public QueueCallback(WeakReference<NativeToJsMessageQueue> queueRef, String token) {
            this.queueRef = queueRef;
            this.token = token;
        }

        @Override
        public void success() {
            success(null);
        }

        @Override
        public void success(JSONObject data) {
            NativeToJsMessageQueue queue = queueRef.get();
            if (queue != null) {
                // With no data the result carries only the OK status; otherwise the JSON object is
                // attached.
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                if (data != null) {
                    result = new PluginResult(PluginResult.Status.OK, data);
                }
                queue.addPluginResult(result, token);
            }
        }

        @Override
        public void failed(String code, String msg, String locMsg) {
            failed(code, msg, locMsg, null);
        }

        @Override
        public void failed(String code, String msg, String locMsg, JSONObject extra) {
            NativeToJsMessageQueue queue = queueRef.get();
            if (queue != null) {
                // The error payload uses the keys code, message, localizedMsg and an optional
                // extra. A JSONException loses only the keys not yet added, and an ERROR result is
                // still queued.
                JSONObject data = new JSONObject();
                try {
                    data.put("code", code);
                    data.put("message", msg);
                    data.put("localizedMsg", locMsg);
                    if (extra != null) {
                        data.put("extra", extra);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                PluginResult result = new PluginResult(PluginResult.Status.ERROR, data);
                queue.addPluginResult(result, token);
            }
        }
    }

   /**
    * Reports results straight to the callback context as BHAResult objects instead of through the
    * queue.
    */
   public static class ContextCallback implements BoneCallback {
       public BHACallBackContext callBackContext;

       public ContextCallback(BHACallBackContext callBackContext) {
           this.callBackContext = callBackContext;
       }

        @Override
        public void success() {
            callBackContext.success();
        }

        @Override
        public void success(JSONObject data) {
            // Null data becomes an empty object, so the JS side always gets a data object on
            // success.
            JSONObject resultJson = null;
            if (data != null) {
                resultJson = data;
            } else {
                resultJson = new JSONObject();
            }

            BHAResult bridgeResult = new BHAResult();
            bridgeResult.setData(resultJson);

            callBackContext.success(bridgeResult);
        }

        @Override
        public void failed(String code, String msg, String locMsg) {
            // Only non-empty fields are added, and the localized message here uses the key
            // localMsg, whereas QueueCallback uses localizedMsg.
            BHAResult bridgeResult = new BHAResult();

            if (!TextUtils.isEmpty(code)) {
                bridgeResult.addData("code", code);
            }
            if (!TextUtils.isEmpty(msg)) {
                bridgeResult.addData("message", msg);
            }
            if (!TextUtils.isEmpty(locMsg)) {
                bridgeResult.addData("localMsg", locMsg);
            }

            callBackContext.error(bridgeResult);
        }

        @Override
        public void failed(String code, String msg, String locMsg, JSONObject extra) {
            // When extra is present, it is wrapped as {extra: ...} and set as the result data
            // before the code, message and localMsg entries are added.
            JSONObject json = new JSONObject();

            BHAResult bridgeResult = new BHAResult();
            if (extra != null) {
                try {
                    json.put("extra", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bridgeResult.setData(json);
            }

            if (!TextUtils.isEmpty(code)) {
                bridgeResult.addData("code", code);
            }
            if (!TextUtils.isEmpty(msg)) {
                bridgeResult.addData("message", msg);
            }
            if (!TextUtils.isEmpty(locMsg)) {
                bridgeResult.addData("localMsg", locMsg);
            }

            callBackContext.error(bridgeResult);
        }
    }

}
