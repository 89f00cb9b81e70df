/*
 * Describes the "BoneThing" service to the bridge framework: it creates the service object, lists
 * the methods the page may call with their ordered parameter types, and reports the instance mode.
 * Each method compares the requested name with "BoneThing" case-insensitively. For any other name,
 * generateInstance returns null, getMethods returns an empty list and getMode returns DEFAULT. The
 * method list is fixed and does not look at the created object.
 */
package com.aliyun.alink.linksdk.tmp.extbone;

import android.content.Context;

import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneMethodSpec;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneService;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneServiceFactory;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneServiceMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class BoneThingFactory implements BoneServiceFactory {

    @Override
    public BoneService generateInstance(Context context, String serviceName) {
        BoneService boneService = null;
        // equalsIgnoreCase also matches "bonething", and a null serviceName gives false rather
        // than throwing.
        if("BoneThing".equalsIgnoreCase(serviceName)) {
            // A new object is built on every call; the factory keeps no instance of its own.
            boneService= new BoneThing$$_Proxy();
        }
        return boneService;
    }

    @Override
    public List<BoneMethodSpec> getMethods(String serviceName) {
        // A fresh list on every call, so callers may change it without affecting later results.
        List<BoneMethodSpec> methodSpecList = new ArrayList<BoneMethodSpec>();

        if("BoneThing".equalsIgnoreCase(serviceName)) {
            // One variable is reused, but each spec is a new object added before the variable is
            // reassigned, so no entries are shared.
            BoneMethodSpec methodSpec;


            methodSpec = new BoneMethodSpec();
            methodSpec.name = "getProps";
            // Most of the twenty specs take (JSONObject, BoneCallback), listed in parameter order.
            // BoneCallback here is the bridge core service type imported above, not the jsbridge
            // BoneCallback used by the plugins in this package.
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSONObject.class,BoneCallback.class));
            methodSpecList.add(methodSpec);

            methodSpec = new BoneMethodSpec();
            methodSpec.name = "getStatus";
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSONObject.class,BoneCallback.class));
            methodSpecList.add(methodSpec);

            methodSpec = new BoneMethodSpec();
            methodSpec.name = "getEvents";
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSONObject.class,BoneCallback.class));
            methodSpecList.add(methodSpec);

            methodSpec = new BoneMethodSpec();
            methodSpec.name = "setProps";
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSONObject.class,BoneCallback.class));
            methodSpecList.add(methodSpec);

            methodSpec = new BoneMethodSpec();
            methodSpec.name = "setPropertyAlias";
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSONObject.class,BoneCallback.class));
            methodSpecList.add(methodSpec);

            methodSpec = new BoneMethodSpec();
            methodSpec.name = "callService";
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSONObject.class,BoneCallback.class));
            methodSpecList.add(methodSpec);

            methodSpec = new BoneMethodSpec();
            methodSpec.name = "subscribeAll";
            // subscribeAll and unsubscribeAll take a leading JSContext, as do checkPermission and
            // startListenPermissionChange below.
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSContext.class,JSONObject.class,BoneCallback.class));
            methodSpecList.add(methodSpec);

            methodSpec = new BoneMethodSpec();
            methodSpec.name = "unsubscribeAll";
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSContext.class,JSONObject.class,BoneCallback.class));
            methodSpecList.add(methodSpec);

            methodSpec = new BoneMethodSpec();
            methodSpec.name = "getLocalConnectionState";
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSONObject.class,BoneCallback.class));
            methodSpecList.add(methodSpec);

            methodSpec = new BoneMethodSpec();
            methodSpec.name = "startLocalConnect";
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSONObject.class,BoneCallback.class));
            methodSpecList.add(methodSpec);

            methodSpec = new BoneMethodSpec();
            methodSpec.name = "stopLocalConnect";
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSONObject.class,BoneCallback.class));
            methodSpecList.add(methodSpec);

            methodSpec = new BoneMethodSpec();
            methodSpec.name = "getTsl";
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSONObject.class,BoneCallback.class));
            methodSpecList.add(methodSpec);

            methodSpec = new BoneMethodSpec();
            methodSpec.name = "getDetailInfo";
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSONObject.class,BoneCallback.class));
            methodSpecList.add(methodSpec);

            methodSpec = new BoneMethodSpec();
            methodSpec.name = "getWifiStatus";
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSONObject.class,BoneCallback.class));
            methodSpecList.add(methodSpec);

            methodSpec = new BoneMethodSpec();
            methodSpec.name = "getDeviceNetTypesSupported";
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSONObject.class,BoneCallback.class));
            methodSpecList.add(methodSpec);

            methodSpec = new BoneMethodSpec();
            methodSpec.name = "reset";
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSONObject.class,BoneCallback.class));
            methodSpecList.add(methodSpec);

            methodSpec = new BoneMethodSpec();
            methodSpec.name = "checkPermission";
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSContext.class,JSONObject.class,BoneCallback.class));
            methodSpecList.add(methodSpec);

            methodSpec = new BoneMethodSpec();
            methodSpec.name = "requestPermission";
            // requestPermission is the only method whose payload is a String rather than a
            // JSONObject.
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSContext.class,String.class,BoneCallback.class));
            methodSpecList.add(methodSpec);

            methodSpec = new BoneMethodSpec();
            methodSpec.name = "startListenPermissionChange";
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSContext.class,JSONObject.class,BoneCallback.class));
            methodSpecList.add(methodSpec);

            methodSpec = new BoneMethodSpec();
            methodSpec.name = "stopListenPermissionChange";
            // stopListenPermissionChange takes no payload, only the JSContext and the callback.
            methodSpec.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSContext.class,BoneCallback.class));
            methodSpecList.add(methodSpec);
        }

        return methodSpecList;
    }

    @Override
    public BoneServiceMode getMode(String serviceName) {
        if("BoneThing".equalsIgnoreCase(serviceName)) {
            // SINGLE_INSTANCE is returned only for the BoneThing name; every other name gets
            // DEFAULT.
            return BoneServiceMode.SINGLE_INSTANCE;
        }
        return BoneServiceMode.DEFAULT;
    }

    @Override
    public List<String> getServiceNameList() {
        // The only name this factory serves; the name checks in the methods above all compare
        // against this value.
        return Arrays.asList("BoneThing");
    }

    /**
     * Fixed identifiers reported to the framework, independent of any service name.
     */
    @Override public String getSDKName() { return "BoneThingSDK"; }

    @Override public String getSDKVersion() { return "1.0.0"; }
}
