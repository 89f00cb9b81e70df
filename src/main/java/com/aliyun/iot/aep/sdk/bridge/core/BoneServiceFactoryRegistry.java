package com.aliyun.iot.aep.sdk.bridge.core;

import com.aliyun.iot.aep.sdk.bridge.core.service.BoneServiceFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The services pages can reach: each service of each registered factory under the key
 * "sdkName@serviceName".
 */
public class BoneServiceFactoryRegistry {

    private static final Map<String, BoneServiceFactory> factories = new LinkedHashMap<>();

    public static String getKey(String sdkName, String serviceName) {
        return sdkName + "@" + serviceName;
    }

    /**
     * A later factory for the same SDK and service takes the place of the earlier one.
     */
    public static void register(BoneServiceFactory factory) {
        if (factory == null || factory.getServiceNameList() == null) {
            return;
        }
        synchronized (factories) {
            for (String serviceName : factory.getServiceNameList()) {
                factories.put(getKey(factory.getSDKName(), serviceName), factory);
            }
        }
    }

    public static void unregister(String sdkName, String serviceName) {
        synchronized (factories) {
            factories.remove(getKey(sdkName, serviceName));
        }
    }

    /**
     * Names are matched exactly first, then ignoring case, as the factories themselves compare them.
     *
     * @return null when no factory offers that service
     */
    public static BoneServiceFactory findBoneServiceFactory(String sdkName, String serviceName) {
        String key = findKey(sdkName, serviceName);
        if (key == null) {
            return null;
        }
        synchronized (factories) {
            return factories.get(key);
        }
    }

    /**
     * @return the registered key of that service, or null
     */
    public static String findKey(String sdkName, String serviceName) {
        String key = getKey(sdkName, serviceName);
        synchronized (factories) {
            if (factories.containsKey(key)) {
                return key;
            }
            for (String registered : factories.keySet()) {
                if (registered.equalsIgnoreCase(key)) {
                    return registered;
                }
            }
        }
        return null;
    }

    /**
     * @return the keys "sdkName@serviceName" of every registered service
     */
    public static Set<String> dump() {
        synchronized (factories) {
            return new LinkedHashSet<>(factories.keySet());
        }
    }

    /**
     * @return every registered factory, once each
     */
    public static List<BoneServiceFactory> dumpAll() {
        synchronized (factories) {
            return new ArrayList<>(new LinkedHashSet<>(factories.values()));
        }
    }
}
