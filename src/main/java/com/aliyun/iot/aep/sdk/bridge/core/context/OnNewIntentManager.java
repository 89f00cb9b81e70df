package com.aliyun.iot.aep.sdk.bridge.core.context;

import android.app.Activity;
import android.content.Intent;

/**
 * Hands a new intent of the hosting activity to the services that asked for it.
 */
public interface OnNewIntentManager {

    void addOnNewIntentListener(OnNewIntentListener listener);

    void removeOnNewIntentListener(OnNewIntentListener listener);

    interface OnNewIntentListener {
        void onNewIntent(Activity activity, Intent intent);
    }
}
