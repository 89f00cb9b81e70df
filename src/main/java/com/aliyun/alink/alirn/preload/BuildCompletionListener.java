package com.aliyun.alink.alirn.preload;

import com.facebook.react.ReactInstanceManager;

/**
 * Told when the pool finishes building an instance for a JS bundle, or fails to.
 */
public interface BuildCompletionListener {
    void onSuccess(ReactInstanceManager manager, String jsBundle, String jsVersion);

    void onFailed(String jsBundle, String jsVersion, int code, String message, Exception e);
}
