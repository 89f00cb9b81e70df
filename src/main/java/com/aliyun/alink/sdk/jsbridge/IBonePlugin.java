package com.aliyun.alink.sdk.jsbridge;

import android.content.Context;
import android.content.Intent;

/**
 * An older bridge plugin: pages call its methods by name (BonePluginRegistry lists it with the bridge).
 */
public interface IBonePlugin {

    void onInitialize(Context context, IJSBridge jsBridge);

    /**
     * @return false when the plugin has no method of that name
     */
    boolean call(String method, Object[] data, BoneCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume();

    void onPause();

    void onDestroy();

    void destroy();
}
