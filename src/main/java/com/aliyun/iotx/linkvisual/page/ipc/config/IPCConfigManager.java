package com.aliyun.iotx.linkvisual.page.ipc.config;

import android.content.Context;

/**
 * Holds what the camera pages need from the application: its context and whether the developer features
 * are on. ILOPApplication calls init once at start.
 */
public class IPCConfigManager {
    private static final IPCConfigManager INSTANCE = new IPCConfigManager();

    private Context appContext;
    private boolean develop;

    private IPCConfigManager() {
    }

    public static IPCConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String version, boolean develop) {
        this.appContext = context.getApplicationContext();
        this.develop = develop;
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean getDevelop() {
        return develop;
    }
}
