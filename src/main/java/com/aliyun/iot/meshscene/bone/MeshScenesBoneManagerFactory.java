/*
 * Registers the mesh scene service with the bridge: generateInstance builds its proxy, getMethods
 * describes the five callable methods and their parameter types, and the remaining methods report
 * the mode, the service name list and the SDK name and version. Name matching is case-insensitive,
 * and an unknown name gets null or an empty list.
 */
package com.aliyun.iot.meshscene.bone;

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
 * Lists the mesh scene service (MeshScenesBoneManager) with the bridge, as its annotations name it: one
 * instance, SDK MeshScenesBoneSDK.
 */
public final class MeshScenesBoneManagerFactory implements BoneServiceFactory {
    public static final String SERVICE_NAME = "MeshScenesBoneManager";
    public static final String SDK_NAME = "MeshScenesBoneSDK";

    @Override
    public BoneService generateInstance(Context context, String serviceName) {
        // Any other name, including null, yields null; calling equalsIgnoreCase on the constant
        // does not throw on a null argument.
        if (SERVICE_NAME.equalsIgnoreCase(serviceName)) {
            return new MeshScenesBoneManager$$_Proxy();
        }
        return null;
    }

    @Override
    public List<BoneMethodSpec> getMethods(String serviceName) {
        List<BoneMethodSpec> list = new ArrayList<>();
        // An unknown name gets an empty list, never null.
        if (!SERVICE_NAME.equalsIgnoreCase(serviceName)) {
            return list;
        }
        // These three take (JSContext, JSONObject, BoneCallback), in the same order as
        // MeshBoneMessageHelper.executeScene.
        for (String name : Arrays.asList("meshSceneEdit", "panelSceneSave", "executeScene")) {
            BoneMethodSpec method = new BoneMethodSpec();
            method.name = name;
            method.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSContext.class, JSONObject.class, BoneCallback.class));
            list.add(method);
        }
        // The subscription calls carry no parameter object, only the JS context and the callback.
        for (String name : Arrays.asList("subscribeMeshSceneMessage", "unSubscribeMeshSceneMessage")) {
            BoneMethodSpec method = new BoneMethodSpec();
            method.name = name;
            method.parameterTypes = new ArrayList<Class>(Arrays.<Class>asList(JSContext.class, BoneCallback.class));
            list.add(method);
        }
        return list;
    }

    @Override
    public BoneServiceMode getMode(String serviceName) {
        // The mode ignores serviceName, so it is single-instance for any name.
        return BoneServiceMode.SINGLE_INSTANCE;
    }

    @Override
    public List<String> getServiceNameList() {
        return Collections.singletonList(SERVICE_NAME);
    }

    @Override
    public String getSDKName() {
        return SDK_NAME;
    }

    @Override
    public String getSDKVersion() {
        return "1.0.0";
    }
}
