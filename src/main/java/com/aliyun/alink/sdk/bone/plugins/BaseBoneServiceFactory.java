/*
 * Passes every BoneServiceFactory call straight to one BoneThingFactory, so the services, method
 * specs, modes, names and SDK details all come from it.
 */
package com.aliyun.alink.sdk.bone.plugins;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.extbone.BoneThingFactory;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneMethodSpec;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneService;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneServiceFactory;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneServiceMode;

import java.util.List;

/**
 * The base service every device plugin page stands on: its device (BoneThing: properties, status,
 * services and events of the thing).
 */
public class BaseBoneServiceFactory implements BoneServiceFactory {
    /**
     * Public so code holding this factory can reach the thing factory directly; it is made with
     * the factory and never replaced.
     */
    public final BoneServiceFactory thing = new BoneThingFactory();

    @Override
    public BoneService generateInstance(Context context, String serviceName) {
        // The service name is handed over unchanged; what an unknown name yields is up to the
        // thing factory.
        return thing.generateInstance(context, serviceName);
    }

    @Override
    public List<BoneMethodSpec> getMethods(String serviceName) {
        return thing.getMethods(serviceName);
    }

    @Override
    public BoneServiceMode getMode(String serviceName) {
        return thing.getMode(serviceName);
    }

    @Override
    public List<String> getServiceNameList() {
        return thing.getServiceNameList();
    }

    @Override
    public String getSDKName() {
        return thing.getSDKName();
    }

    @Override
    public String getSDKVersion() {
        return thing.getSDKVersion();
    }
}
