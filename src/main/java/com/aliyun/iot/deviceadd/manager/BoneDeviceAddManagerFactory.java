/*
 * Registers one bridge service: for the name in BoneDeviceAddManager.SERVICE_NAME, matched
 * ignoring case, it builds the service object and declares five callable methods, each taking a
 * JSContext, a JSONObject and a BoneCallback in that order. Any other name gets null from
 * generateInstance and an empty list from getMethods. The mode, SDK name and version are the same
 * whatever name is asked.
 */
package com.aliyun.iot.deviceadd.manager;

import android.content.Context;

import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneMethodSpec;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneService;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneServiceFactory;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneServiceMode;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lists the add-device service (BoneDeviceAddManager) with the bridge.
 */
public final class BoneDeviceAddManagerFactory implements BoneServiceFactory {

    @Override
    public BoneService generateInstance(Context context, String serviceName) {
        // Case is ignored, so the service name in any mix of upper and lower case gets the same
        // service.
        if (BoneDeviceAddManager.SERVICE_NAME.equalsIgnoreCase(serviceName)) {
            return new BoneDeviceAddManager$$_Proxy();
        }
        // Null tells the caller this factory has no service of that name.
        return null;
    }

    @Override
    public List<BoneMethodSpec> getMethods(String serviceName) {
        List<BoneMethodSpec> list = new ArrayList<>();
        if (BoneDeviceAddManager.SERVICE_NAME.equalsIgnoreCase(serviceName)) {
            // Each listed name is declared with the same three parameter types, so every bridge
            // call to this service takes a context, a JSON argument and a callback.
            for (String name : new String[]{"BoneWIFISetting", "BoneUploadLogcat", "BoneShowUserPraiseGuide",
                    "BoneNativeShowUserPraiseGuideRecord", "requestPermissions"}) {
                BoneMethodSpec method = new BoneMethodSpec();
                method.name = name;
                // Each spec gets its own list, so no two specs share one mutable parameter list.
                method.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSContext.class, JSONObject.class, BoneCallback.class));
                list.add(method);
            }
        }
        return list;
    }

    @Override
    public BoneServiceMode getMode(String serviceName) {
        // The same mode comes back for any name, including names this factory does not serve.
        return BoneServiceMode.DEFAULT;
    }

    @Override
    public List<String> getServiceNameList() {
        return Collections.singletonList(BoneDeviceAddManager.SERVICE_NAME);
    }

    @Override
    public String getSDKName() {
        return BoneDeviceAddManager.SDK_NAME;
    }

    @Override
    public String getSDKVersion() {
        return "1.0.0";
    }
}
