/*
 * Plugin contract of four calls that return nothing; only initSophix takes arguments, the
 * application and a debug flag.
 */
package com.aliyun.iot.utils;

import android.app.Application;

/**
 * The hot-fix and usage-tracking plugin.
 */
public interface IHotFixPlugin extends IBaseAdapterPlugin {
    void initSophix(Application application, boolean debug);

    void queryAndLoadNewPatch();

    void startUT();

    void crashApiExit();
}
