/*
 * Records once, through initEnv, whether the IoT API client class is present at runtime, and
 * answers later checks from that stored flag.
 */
package com.aliyun.iot.utils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 检测 IoT API Client 依赖是否存在
 */
public class IntelligenceDepUtils {


    public static AtomicBoolean hasApiClientAB = new AtomicBoolean(false);

    public static void initEnv() {
        try {
            if (ReflectUtils.hasClass("com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient")) {
                hasApiClientAB.set(true);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasApiClient() {
        // Stays false until initEnv runs.
        return hasApiClientAB.get();
    }

}
