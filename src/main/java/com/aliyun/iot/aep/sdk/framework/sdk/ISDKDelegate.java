package com.aliyun.iot.aep.sdk.framework.sdk;

import android.app.Application;

import java.util.Map;

/**
 * Initialises one SDK when the app starts.
 */
public interface ISDKDelegate {

    /**
     * whether the sdk can be inited with config.
     */
    boolean canBeenInitialized(Map<String, String> config);

    /**
     * Initialises the sdk; answers 0 when done.
     */
    int init(Application application, SDKConfigure sdkConfigure, Map<String, String> config);
}
