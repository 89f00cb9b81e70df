// Stand-in for the crash-report SDK's CrashApi: made once by createInstanceEx and kept; takes the app's report
// settings. Nothing is collected or uploaded: uncaught exceptions go on to the handler that was there before.
package com.uc.crashsdk.export;

import android.content.Context;
import android.os.Bundle;

public class CrashApi {

    private static volatile CrashApi instance;

    private final Context context;
    private final String appKey;
    private final Bundle customInfo = new Bundle();
    private volatile boolean exited;

    private CrashApi(Context context, String appKey, Bundle args) {
        this.context = context;
        this.appKey = appKey;
        if (args != null) {
            customInfo.putAll(args);
        }
    }

    public static CrashApi createInstanceEx(Context context, String appKey, boolean enableDebug, Bundle args) {
        synchronized (CrashApi.class) {
            if (instance == null) {
                instance = new CrashApi(context, appKey, args);
            }
            return instance;
        }
    }

    public static CrashApi getInstance() {
        return instance;
    }

    /** @return the number of settings taken */
    public int updateCustomInfo(Bundle info) {
        if (info == null) {
            return 0;
        }
        customInfo.putAll(info);
        return info.size();
    }

    public void onExit() {
        exited = true;
    }

    public boolean hasExited() {
        return exited;
    }
}
