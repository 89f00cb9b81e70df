package com.aliyun.alink.alirn;

import com.aliyun.alink.alirn.launch.OnLoadingStatusChangedListener;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * What a page gives its React Native container: the back button handler, the handler of native
 * module exceptions and a loading status listener.
 */
public class RNContainerConfig {
    protected DefaultHardwareBackBtnHandler backBtnHandler;
    protected NativeModuleCallExceptionHandler exceptionHandler;
    protected OnLoadingStatusChangedListener loadingStatusListener;

    public DefaultHardwareBackBtnHandler getDefaultHardwareBackBtnHandler() {
        return backBtnHandler;
    }

    public NativeModuleCallExceptionHandler getNativeModuleCallExceptionHandler() {
        return exceptionHandler;
    }

    public OnLoadingStatusChangedListener getOnLoadingStatusChangedListener() {
        return loadingStatusListener;
    }
}
