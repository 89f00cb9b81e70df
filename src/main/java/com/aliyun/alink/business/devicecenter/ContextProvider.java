package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.iot.aep.sdk.framework.AApplication;

/**
 * The application context for the device center's helpers that are built before anyone hands them one.
 */
public class ContextProvider {

    /** The context the device center was set up with, else the running application; null before either. */
    public static Context getAppContext() {
        Context context = DeviceCenterManager.getInstance().getAppContext();
        return context != null ? context : AApplication.getInstance();
    }
}
