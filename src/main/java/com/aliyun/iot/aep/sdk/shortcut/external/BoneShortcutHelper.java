package com.aliyun.iot.aep.sdk.shortcut.external;

import android.app.Application;

/**
 * The app's launcher shortcuts: set up at start with the application and whether this is a
 * customized build.
 */
public class BoneShortcutHelper {
    private static final BoneShortcutHelper INSTANCE = new BoneShortcutHelper();

    private Application application;
    private boolean customized;

    public static BoneShortcutHelper getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application, boolean customized) {
        this.application = application;
        this.customized = customized;
    }

    public Application getApplication() {
        return application;
    }

    public boolean isCustomized() {
        return customized;
    }
}
