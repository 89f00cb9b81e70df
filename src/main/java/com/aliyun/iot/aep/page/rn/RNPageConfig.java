/*
 * Lets the page fill in the back-button handler, exception handler and loading-status listener
 * inherited from RNContainerConfig. Each setter only stores into that field without checks, so
 * passing null clears it.
 */
package com.aliyun.iot.aep.page.rn;

import com.aliyun.alink.alirn.RNContainerConfig;
import com.aliyun.alink.alirn.launch.OnLoadingStatusChangedListener;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * The React Native page's container settings, filled in by the page.
 */
public class RNPageConfig extends RNContainerConfig {
    public void setBackBtnHandler(DefaultHardwareBackBtnHandler handler) {
        this.backBtnHandler = handler;
    }

    public void setExceptionHandler(NativeModuleCallExceptionHandler handler) {
        this.exceptionHandler = handler;
    }

    public void setLoadingStatusListener(OnLoadingStatusChangedListener listener) {
        this.loadingStatusListener = listener;
    }
}
