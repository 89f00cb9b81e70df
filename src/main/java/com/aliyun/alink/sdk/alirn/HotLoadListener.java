package com.aliyun.alink.sdk.alirn;

/**
 * Told the steps of loading a business bundle into a running React Native instance.
 */
public interface HotLoadListener {
    void onDownload(String url);

    void onLoad(String url, String bundleUrl);

    void onSuccess(String url);

    void onFailure(String url, String message, Exception e);
}
