package com.aliyun.alink.business.devicecenter;

import android.content.Context;

/**
 * The device center's setup: it keeps the application context its helpers work with.
 */
public class DeviceCenterManager {
    private static final DeviceCenterManager INSTANCE = new DeviceCenterManager();

    private volatile Context appContext;

    public static DeviceCenterManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the application's context; a null context changes nothing. */
    public void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public Context getAppContext() {
        return appContext;
    }
}
