package com.aliyun.iot.aep.sdk.framework.bundle;

import android.app.Application;

/**
 * Registers the pages of one bundle of the page configuration.
 */
public interface IBundleRegister {
    void registerPage(Application application, PageConfigure configure);
}
