/*
 * Declares the web view settings the runtime applies, with getUserAgentString the only reader;
 * BHAAndroidWebSettings applies them to Android's WebSettings.
 */
package com.aliyun.sdk.lighter.webview.protocol;

/**
 * The settings of a page's web view that the runtime sets.
 */
public interface IBHAWebSettings {
    void setJavaScriptEnabled(boolean enabled);

    void setDomStorageEnabled(boolean enabled);

    void setBuiltInZoomControls(boolean enabled);

    /**
     * BHAAndroidWebSettings hands mode to Android's setMixedContentMode.
     */
    void setMixedContentMode(int mode);

    void setAllowFileAccess(boolean allow);

    void setDatabaseEnabled(boolean enabled);

    void setAppCacheEnabled(boolean enabled);

    void setAppCachePath(String path);

    void setCacheMode(int mode);

    void setAppCacheMaxSize(int size);

    String getUserAgentString();
}
