/*
 * Tells the bridge about the BoneEventBus service: its one service name, the three methods pages
 * may call with their parameter types, and how to create an instance.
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

import org.json.JSONObject;

/**
 * Lists the page event bus (BoneEventService) with the bridge.
 */
public final class BoneEventBusFactory implements BoneServiceFactory {

    @Override
    public BoneService generateInstance(Context context, String serviceName) {
        // The name matches regardless of case; any other name gets null.
        if (BoneEventService.SERVICE_NAME.equalsIgnoreCase(serviceName)) {
            return new BoneEventService$$_Proxy();
        }
        return null;
    }

    @Override
    public List<BoneMethodSpec> getMethods(String serviceName) {
        List<BoneMethodSpec> list = new ArrayList<>();
        if (BoneEventService.SERVICE_NAME.equalsIgnoreCase(serviceName)) {
            // subscribe, unsubscribe and post are all listed with the same four parameter types:
            // context, event name, a JSON object and the callback. Each spec gets its own list,
            // and any other service name gets an empty list.
            for (String name : Arrays.asList("subscribe", "unsubscribe", "post")) {
                BoneMethodSpec method = new BoneMethodSpec();
                method.name = name;
                method.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(
                        JSContext.class, String.class, JSONObject.class, BoneCallback.class));
                list.add(method);
            }
        }
        return list;
    }

    @Override
    public BoneServiceMode getMode(String serviceName) {
        // Every service name, known or not, gets DEFAULT mode.
        return BoneServiceMode.DEFAULT;
    }

    @Override
    public List<String> getServiceNameList() {
        // This is the only name listed, and it matches the one generateInstance and getMethods
        // answer to.
        return Collections.singletonList(BoneEventService.SERVICE_NAME);
    }

    @Override
    public String getSDKName() {
        return BoneEventService.SDK_NAME;
    }

    @Override
    public String getSDKVersion() {
        return "1.0.0";
    }
}
