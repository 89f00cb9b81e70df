package com.aliyun.alink.alirn.preload.wrapper;

/**
 * Told when a React Native instance is built and its JS SDK loaded, or why it failed.
 */
public interface OnReactInstanceReadyListener {
    void onReady(ReactInstanceManagerWrapper wrapper);

    void onFailed(int errorCode, String errorMsg, Exception e);
}
