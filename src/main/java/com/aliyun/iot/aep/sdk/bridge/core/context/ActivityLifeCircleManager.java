package com.aliyun.iot.aep.sdk.bridge.core.context;

import android.app.Activity;

/**
 * Lets services follow the life of the activity that hosts their page.
 */
public interface ActivityLifeCircleManager {

    void addActivityLifeCircleListener(ActivityLifeCircleListener listener);

    void removeActivityLifeCircleListener(ActivityLifeCircleListener listener);

    interface ActivityLifeCircleListener {
        void onStart(Activity activity);

        void onStop(Activity activity);

        void onResume(Activity activity);

        void onPause(Activity activity);
    }
}
