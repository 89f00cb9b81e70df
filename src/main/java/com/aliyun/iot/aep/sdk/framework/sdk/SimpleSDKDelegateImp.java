package com.aliyun.iot.aep.sdk.framework.sdk;

import java.util.Map;

/**
 * implementation of {@link ISDKDelegate}.
 */
public abstract class SimpleSDKDelegateImp implements ISDKDelegate {

    /**
     * whether the sdk can be inited.
     *
     * @param config
     * @return true, can be inited.
     * false, can not be inited.
     */
    @Override
    public boolean canBeenInitialized(Map<String, String> config) {
        // Every config is accepted, including an empty one; subclasses override to refuse.
        return true;
    }


}
