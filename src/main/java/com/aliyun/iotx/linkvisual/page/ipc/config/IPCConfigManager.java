package com.aliyun.iotx.linkvisual.page.ipc.config;

import android.content.Context;

import com.aliyun.iotx.linkvisual.api.IPCManager;
import com.aliyun.iotx.linkvisual.page.ipc.AppPreferences;

/**
 * Holds what the camera pages need from the application: its context and whether the developer features
 * are on; it sets up the pages' settings and the camera API. ILOPApplication calls init once at start.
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
        // the camera pages' settings and the camera API (its devices get this context; the API client's host)
        AppPreferences.getInstance().init(appContext);
        IPCManager.getInstance().init(appContext, null);
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean getDevelop() {
        return develop;
    }
}
