/*
 * Crash-reporting plugin contract: setup from a context, an app id, extra data and a boolean flag,
 * plus two hooks.
 */
package com.aliyun.iot.utils;

import android.content.Context;
import android.os.Bundle;

/**
 * The crash-reporting plugin.
 */
public interface ICrashHelperPlugin extends IBaseAdapterPlugin {
    void init(Context context, String appId, Bundle data, boolean china);

    void nativeCrash(int intervalTime);

    void onExit();
}
