/*
 * Tells the bridge about BoneStatusBarService: its single service name, the four methods pages may
 * call with their parameter types, and how an instance is made.
 */
package com.aliyun.iot.bha;

import android.content.Context;

import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneMethodSpec;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneService;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneServiceFactory;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneServiceMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lists the page status bar (BoneStatusBarService) with the bridge.
 */
public final class BoneStatusBarServiceFactory implements BoneServiceFactory {

    @Override
    public BoneService generateInstance(Context context, String serviceName) {
        // Case is ignored when matching the name. Any other name gets null here, and an empty list
        // from getMethods.
        if (BoneStatusBarService.SERVICE_NAME.equalsIgnoreCase(serviceName)) {
            return new BoneStatusBarService$$_Proxy();
        }
        return null;
    }

    @Override
    public List<BoneMethodSpec> getMethods(String serviceName) {
        List<BoneMethodSpec> list = new ArrayList<>();
        if (BoneStatusBarService.SERVICE_NAME.equalsIgnoreCase(serviceName)) {
            list.add(method("currentHeight", JSContext.class, BoneCallback.class));
            list.add(method("setBarStyle", JSContext.class, String.class, BoneCallback.class));
            // The color and translucency arguments are declared as the boxed Integer and Boolean
            // types, while the service methods take int and boolean.
            list.add(method("setBackgroundColor", JSContext.class, Integer.class, BoneCallback.class));
            list.add(method("setTranslucent", JSContext.class, Boolean.class, BoneCallback.class));
        }
        return list;
    }

    /**
     * Builds one method spec. The varargs array is copied into a new ArrayList, so each spec owns
     * its list of parameter types.
     */
    private static BoneMethodSpec method(String name, Class... parameterTypes) {
        BoneMethodSpec method = new BoneMethodSpec();
        method.name = name;
        method.parameterTypes = new ArrayList<Class>(Arrays.asList(parameterTypes));
        return method;
    }

    @Override
    public BoneServiceMode getMode(String serviceName) {
        return BoneServiceMode.DEFAULT;
    }

    @Override
    public List<String> getServiceNameList() {
        // This is the only name listed, and it matches the one generateInstance and getMethods
        // answer to.
        return Collections.singletonList(BoneStatusBarService.SERVICE_NAME);
    }

    @Override
    public String getSDKName() {
        return BoneStatusBarService.SDK_NAME;
    }

    @Override
    public String getSDKVersion() {
        return "1.0.0";
    }
}
