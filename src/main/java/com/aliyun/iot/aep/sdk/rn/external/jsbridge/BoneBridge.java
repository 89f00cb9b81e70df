/*
 * Exposes a React Native module that routes JavaScript calls to services registered in
 * BoneServiceFactoryRegistry. initialize builds the shared objects: a service instance manager, a
 * sync invoker wrapped by an async one, the default validator, an event emitter and RNJSContext.
 * onCatalystInstanceDestroy tears these down and nulls jsContext, so call, callContainer,
 * getService and callService first return silently when jsContext or its activity is gone. call
 * resolves an SDK name from a module id while callService takes a service id directly, and both
 * end in invokeByServiceId, which validates the call and invokes it in ASYNC mode. Results reach
 * JavaScript through a logging callback wrapped around an adapter for the RN Callback.
 */
package com.aliyun.iot.aep.sdk.rn.external.jsbridge;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.bridge.core.BoneServiceFactoryRegistry;
import com.aliyun.iot.aep.sdk.bridge.core.BoneServiceInstanceManager;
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
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.module.annotations.ReactModule;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper of bone service for react-native
 */
@ReactModule(name = BoneBridge.REACT_CLASS)
public class BoneBridge extends ReactContextBaseJavaModule {

    /**
     * Module name JavaScript uses for this native module, returned by getName.
     */
    protected static final String REACT_CLASS = "RCTBoneBridge";
    /**
     * Null before initialize and after onCatalystInstanceDestroy; the guard at the top of each
     * call method depends on this.
     */
    public RNJSContext jsContext;
    public BoneInvoker invoker;
    public BoneServiceInstanceManager serviceInstanceManager;
    public BoneValidator validator;
    public BoneEventEmitter eventEntryRegistry;

    public BoneBridge(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void call(String serviceId, String methodName, ReadableArray argsArray, Callback rnCallback) {
        // When this guard trips, the JavaScript callback is never invoked.
        if (null == jsContext || null == jsContext.getCurrentActivity()) {
            ALog.d("BoneBridge", "ignore call after destroy");
            return;
        }

        // Finds the first registry key containing serviceId and returns its part before '@', or
        // null when no key contains serviceId.
        String sdkNameByServiceId = getSdkName(serviceId);
        String logMsg = "call " + " sdkName = " + sdkNameByServiceId + " ;" + "moduleName = " + serviceId + " ;" + "methodName = " + methodName;
        // Results pass through the logging wrapper to the adapter that calls the RN Callback.
        LoggingBoneCallback callback = new LoggingBoneCallback(new BoneCallbackToRnCallback(rnCallback), logMsg);

        JSONArray args = ConvertUtils2.toJSONArray(argsArray);
        callback.logArgs(args);

        // An unresolved module fails with status "502"/"Bad Bridge", and the data object carries
        // code "404".
        if (TextUtils.isEmpty(sdkNameByServiceId)) {
            try {
                String message = getReactApplicationContext().getString(R.string.jsbridge_core_error_message_no_handler);
                JSONObject data = new JSONObject();
                data.put("code", "404");
                data.put("message", "Not Found");
                data.put("localizedMsg", message);
                callback.failed("502", "Bad Bridge", message, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Maps SDK name plus module to the namespaced id; an empty result is rejected inside
        // invokeByServiceId.
        String serviceIdByNameSpace = serviceInstanceManager.getServiceId(sdkNameByServiceId, serviceId);
        invokeByServiceId(serviceIdByNameSpace, methodName, args, callback);
    }

    @ReactMethod
    public void callContainer(String methodName, ReadableArray argsArray, Callback rnCallback) {
        if (null == jsContext || null == jsContext.getCurrentActivity()) {
            ALog.d("BoneBridge", "ignore call after destroy");
            return;
        }

        ALog.d("BoneKit", "CallContainer enter, "
                + " methodName=" + methodName);


        String logMsg = "CallContainer" + " methodName = " + methodName;
        LoggingBoneCallback callback = new LoggingBoneCallback(new BoneCallbackToRnCallback(rnCallback), logMsg);

        // Unlike call and callService, a conversion failure here is only logged, and the callback
        // still reports success.
        try {
            JSONArray args = ConvertUtils2.toJSONArray(argsArray);
            callback.logArgs(args);
        } catch (Exception e) {
            ALog.e("BoneKit", String.format(Locale.ENGLISH,
                    "CallContainer failed to parse args, methodName=%s, args=%s",
                    methodName, argsArray));
            e.printStackTrace();
        }

        if (eventEntryRegistry != null) {
            // Registers methodName as an event entry, the same as registerEventEntry does with its
            // argument.
            eventEntryRegistry.init(methodName);
        }

        callback.success();
    }

    @ReactMethod
    public void getService(String serviceId, String namespace, String serviceName, Callback rnCallback) {
        if (null == jsContext || null == jsContext.getCurrentActivity()) {
            ALog.d("BoneBridge", "ignore call after destroy");
            return;
        }
        ALog.d("BoneKit", "GetService enter, "
                + " sdkName=" + serviceId
                + ";serviceName=" + serviceName);


        String logMsg = "GetService" + " sdkName = " + serviceId + " ;" + "serviceName = " + serviceName;
        LoggingBoneCallback callback = new LoggingBoneCallback(new BoneCallbackToRnCallback(rnCallback), logMsg);

        // Success needs both a factory and a non-empty namespaced id; if either is missing, it
        // fails with the same 502/404 payload as call.
        String serviceIdByNameSpace = serviceInstanceManager.getServiceId(serviceId, serviceName);
        BoneServiceFactory factory = BoneServiceFactoryRegistry.findBoneServiceFactory(serviceId, serviceName);

        if (null != factory && !TextUtils.isEmpty(serviceIdByNameSpace)) {
            callback.success(toServiceJson(serviceName, factory));
        } else {
            try {
                String message = getReactApplicationContext().getString(R.string.jsbridge_core_error_message_no_handler);
                JSONObject data = new JSONObject();
                data.put("code", "404");
                data.put("message", "Not Found");
                data.put("localizedMsg", message);
                callback.failed("502", "Bad Bridge", message, data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ALog.e("BoneKit", "GetService " + ", failed"
                    + ", sdkName=" + serviceId
                    + ";serviceName=" + serviceName
                    + " ;serviceId = " + serviceIdByNameSpace);
        }
    }

    @ReactMethod
    public void callService(String serviceId, String methodName, ReadableArray argsArray, Callback rnCallback) {
        if (null == jsContext || null == jsContext.getCurrentActivity()) {
            ALog.d("BoneBridge", "ignore call after destroy");
            return;
        }


        ALog.d("BoneKit", "CallService enter, "
                + " serviceId=" + serviceId
                + " ;methodName = " + methodName);

        String logMsg = "CallService " + " serviceId=" + serviceId
                + " ;methodName = " + methodName;

        LoggingBoneCallback callback = new LoggingBoneCallback(new BoneCallbackToRnCallback(rnCallback), logMsg);

        // No try block here, so a conversion exception propagates to the React Native bridge.
        JSONArray args = ConvertUtils2.toJSONArray(argsArray);
        callback.logArgs(args);

        invokeByServiceId(serviceId, methodName, args, callback);
    }

    @Override
    public Map<String, Object> getConstants() {

        Map<String, Object> constants = new HashMap<>();
        // Adds one JSON entry for each service name of each factory, so a factory with three
        // services contributes three entries.
        List<BoneServiceFactory> factoryList = BoneServiceFactoryRegistry.dumpAll();
        JSONArray serviceList = new JSONArray();
        for (BoneServiceFactory factory : factoryList) {
            List<String> services = factory.getServiceNameList();
            for (String service : services) {
                JSONObject serviceJSON = toServiceJson(service, factory);
                serviceList.put(serviceJSON);
            }
        }
        // Converted to a WritableArray so React Native can export it as the serviceList constant.
        constants.put("serviceList", ConvertUtils2.toWritableArray(serviceList));

        return constants;
    }

    @Override
    public void initialize() {
        super.initialize();
        ReactApplicationContext reactCxt = getReactApplicationContext();
        // Order matters: the invokers need serviceInstanceManager, and RNJSContext needs the
        // invoker, emitter and manager built before it.
        serviceInstanceManager = new BoneServiceInstanceManager(reactCxt);
        // The same SyncBoneInvoker instance is passed both wrapped in the AsyncBoneInvoker and
        // directly to DefaultBoneInvoker.
        SyncBoneInvoker onceInvoker = new SyncBoneInvoker(serviceInstanceManager);
        invoker = new DefaultBoneInvoker(
                new AsyncBoneInvoker(onceInvoker),
                onceInvoker);

        validator = BoneValidatorManager.getDefaultValidator();
        CatalystInstance catalystInstance = reactCxt.getCatalystInstance();
        eventEntryRegistry = new BoneEventEmitter(catalystInstance);


        jsContext = new RNJSContext(new WeakReference<>(reactCxt),
                eventEntryRegistry,
                invoker,
                serviceInstanceManager
        );
        // The listeners hold only weak references, so they do not on their own keep jsContext
        // reachable after it is nulled.
        reactCxt.addActivityEventListener(new RNJSContextActivityListener(new WeakReference<>(jsContext)));
        reactCxt.addLifecycleEventListener(new RNJSContextLifecycleListener(new WeakReference<>(jsContext)));
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    public void invokeByServiceId(String serviceId, String methodName, JSONArray args, BoneCallback boneCallback) {
        // An empty id fails with status "502", while the data object carries code "501" (not
        // implemented).
        if (TextUtils.isEmpty(serviceId)) {
            try {
                String message = getReactApplicationContext().getString(R.string.jsbridge_core_error_message_method_not_implemented);
                JSONObject data = new JSONObject();
                data.put("code", "501");
                data.put("message", "Not implemented");
                data.put("localizedMsg", message);
                boneCallback.failed("502", "Bad Bridge", message, data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ALog.e("BoneKit", "InvokeService " + "  get service id failed" + ", serviceId=" + serviceId);
            return;
        }

        BoneCall boneCall = new BoneCall();
        boneCall.methodName = methodName;
        // Every bridge call is issued in ASYNC mode, whichever entry method started it.
        boneCall.mode = BoneCallMode.ASYNC;
        boneCall.serviceId = serviceId;
        boneCall.args = args;
        // The call is invoked only after the validator authorizes it; otherwise the validator's
        // code, status and message are forwarded.
        validator.validate(jsContext, boneCall, new BoneValidateListener() {
            @Override
            public void onAuthorized() {
                // The same callback object is passed for both callback parameters of invoke.
                invoker.invoke(jsContext, boneCall, boneCallback, boneCallback);
            }

            @Override
            public void onPermissionDie(String code, String status, String errorMsg) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("code", code);
                    data.put("message", status);
                    data.put("localizedMsg", errorMsg);
                    // Forwards the validator's values both as arguments and inside the data
                    // object.
                    boneCallback.failed(code, status, errorMsg, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();

        if (null != jsContext) {
            // getCurrentActivity may be null at this point and is passed through as is.
            jsContext.onDestroy(getCurrentActivity());
        }
        // Nulling the context makes any later React method call hit the early-return guard.
        jsContext = null;
        if (null != invoker) {
            invoker.onDestroy();
        }
        if (null != eventEntryRegistry) {
            eventEntryRegistry.reset();
        }
        eventEntryRegistry = null;
    }

    @ReactMethod
    public void registerEventEntry(String serviceId) {
        if (eventEntryRegistry != null) {
            eventEntryRegistry.init(serviceId);
        }
    }

    private JSONObject toServiceJson(String serviceName, BoneServiceFactory factory) {
        JSONObject object = new JSONObject();
        try {
            object.put("sdkName", factory.getSDKName());
            object.put("sdkVersion", factory.getSDKVersion());
            // The id is recomputed from the factory's SDK name, the same mapping getService uses.
            object.put("serviceId", serviceInstanceManager.getServiceId(factory.getSDKName(), serviceName));
            object.put("serviceName", serviceName);
            // toMethodsJson never returns null, so methodList is always present, though it may be
            // empty.
            object.putOpt("methodList", toMethodsJson(factory.getMethods(serviceName)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private JSONArray toTypeNamesJson(List<? extends Class> parameterTypes) {
        JSONArray array = new JSONArray();
        String typeName;
        for (Class type : parameterTypes) {
            typeName = getTypeName(type);
            // Types with no mapping are dropped, so the list can be shorter than the real
            // signature, e.g. (String, Map) gives ["String"].
            if (null != typeName) {
                array.put(typeName);
            }
        }
        return array;
    }

    private JSONArray toMethodsJson(List<BoneMethodSpec> methods) {
        JSONArray array = new JSONArray();
        JSONObject object;
        for (BoneMethodSpec methodSpec : methods) {
            try {
                object = new JSONObject();
                object.putOpt("name", methodSpec.name);
                object.putOpt("args", toTypeNamesJson(methodSpec.parameterTypes));
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    private String getTypeName(Class type) {
        // Boxed and primitive forms map to the same name, e.g. int and Integer both give
        // "Integer".
        if (Integer.class == type || int.class == type) {
            return "Integer";
        } else if (Long.class == type || long.class == type) {
            return "Long";
        } else if (Boolean.class == type || boolean.class == type) {
            return "Boolean";
        } else if (Double.class == type || double.class == type) {
            return "Double";
        } else if (Float.class == type || float.class == type) {
            return "Float";
        } else if (String.class == type) {
            return "String";
        } else if (JSONObject.class == type) {
            return "JSONObject";
        } else if (JSONArray.class == type) {
            return "JSONArray";
        } else {
            return null;
        }
    }

    /**
     * Keys appear to have the form "sdk@..." as implied by the '@' split. The first key in set
     * iteration order that contains module wins, e.g. module "thing" matching key "alink@thing"
     * returns "alink".
     */
    public static String getSdkName(String module) {
        Set<String> moduleSet = BoneServiceFactoryRegistry.dump();
        Iterator<String> iter = moduleSet.iterator();
        while (iter.hasNext()) {
            String item = iter.next();
            if (item.contains(module)) {
                return item.substring(0, item.indexOf('@'));
            }
        }
        return null;
    }
}
