package com.aliyun.iot.aep.sdk.bridge.core;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.bridge.core.service.BoneService;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneServiceFactory;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneServiceMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The service instances of one bridge (one page). A service id is the registry key of the service;
 * instances are made by the service's factory when first called and kept as its mode says.
 */
public class BoneServiceInstanceManager {

    private static final Map<String, BoneService> singleInstances = new HashMap<>();

    public Context context;
    private final Map<String, BoneService> instances = new HashMap<>();

    public BoneServiceInstanceManager(Context context) {
        this.context = context == null ? null : context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * @return the id pages use to call that service, or null when no factory offers it
     */
    public String getServiceId(String sdkName, String serviceName) {
        if (TextUtils.isEmpty(sdkName) || TextUtils.isEmpty(serviceName)) {
            return null;
        }
        return BoneServiceFactoryRegistry.findKey(sdkName, serviceName);
    }

    /**
     * @return the instance that answers calls to that service id, made and initialized if needed; null
     * when the id names no registered service or its factory makes none
     */
    public BoneService findServiceInstance(String serviceId) {
        if (TextUtils.isEmpty(serviceId) || serviceId.indexOf('@') < 0) {
            return null;
        }
        String sdkName = serviceId.substring(0, serviceId.indexOf('@'));
        String serviceName = serviceId.substring(serviceId.indexOf('@') + 1);
        BoneServiceFactory factory = BoneServiceFactoryRegistry.findBoneServiceFactory(sdkName, serviceName);
        if (factory == null) {
            return null;
        }
        BoneServiceMode mode = factory.getMode(serviceName);
        if (mode == BoneServiceMode.ALWAYS_NEW) {
            return create(factory, serviceName);
        }
        Map<String, BoneService> map = mode == BoneServiceMode.SINGLE_INSTANCE ? singleInstances : instances;
        synchronized (map) {
            BoneService service = map.get(serviceId);
            if (service == null) {
                service = create(factory, serviceName);
                if (service != null) {
                    map.put(serviceId, service);
                }
            }
            return service;
        }
    }

    private BoneService create(BoneServiceFactory factory, String serviceName) {
        BoneService service = factory.generateInstance(context, serviceName);
        if (service != null) {
            service.onInitialize(context);
        }
        return service;
    }

    /**
     * Ends this bridge's own instances (the program-wide ones stay); the next call makes new ones.
     */
    public void reset() {
        List<BoneService> services;
        synchronized (instances) {
            services = new ArrayList<>(instances.values());
            instances.clear();
        }
        for (BoneService service : services) {
            try {
                service.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onDestroy() {
        reset();
    }
}
