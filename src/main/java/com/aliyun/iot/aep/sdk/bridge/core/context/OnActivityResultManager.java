package com.aliyun.iot.aep.sdk.bridge.core.context;

import android.app.Activity;
import android.content.Intent;

/**
 * Hands the results of activities a service started back to that service.
 */
public interface OnActivityResultManager {

    void addOnActivityResultListener(OnActivityResultListener listener);

    void removeOnActivityResultListener(OnActivityResultListener listener);

    interface OnActivityResultListener {
        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }
}
