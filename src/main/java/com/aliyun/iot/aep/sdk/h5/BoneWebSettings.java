package com.aliyun.iot.aep.sdk.h5;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * webview settings.
 */
@SuppressWarnings("unused")
public interface BoneWebSettings {

    void setGeolocationEnabled(boolean enable);

    /**
     * Enables or disables content URL access within
     * BoneWebView.
     */
    void setAllowContentAccess(boolean allow);

    boolean getAllowContentAccess();

    /**
     * Set whether the file system should be accessed.
     */
    void setAllowFileAccess(boolean allow);

    boolean getAllowFileAccess();

    void setAppCacheEnabled(boolean flag);

    void setAppCachePath(String enable);

    void setBlockNetworkImage(boolean flag);

    void setBlockNetworkLoads(boolean flag);

    /**
     * Sets whether the WebView should enable built-in zoom controls. This
     * must be true to enable the multi-touch zoom support controlled by
     * {@link #setDisplayZoomControls}.
     */
    void setBuiltInZoomControls(boolean enabled);

    /**
     * Only meaningful alongside setDisplayZoomControls and setSupportZoom, which depend on
     * built-in zoom being on.
     */
    boolean getBuiltInZoomControls();

    /**
     * Configures the WebView for offline / cached content.
     */
    void setCacheMode(int mode);

    int getCacheMode();

    void setCursiveFontFamily(String value);

    String getCursiveFontFamily();

    void setDatabaseEnabled(boolean flag);

    boolean getDatabaseEnabled();

    void setDefaultFixedFontSize(int size);

    int getDefaultFixedFontSize();

    void setDefaultFontSize(int size);

    int getDefaultFontSize();

    void setDefaultTextEncodingName(String name);

    String getDefaultTextEncodingName();

    /**
     * Sets whether the on-screen zoom controls should be displayed
     * when the built-in zoom mechanisms are used.
     *
     * @param enabled whether the on-screen zoom controls should be displayed
     */
    void setDisplayZoomControls(boolean enabled);

    boolean getDisplayZoomControls();

    void setDomStorageEnabled(boolean flag);

    boolean getDomStorageEnabled();

    void setJavaScriptCanOpenWindowsAutomatically(boolean flag);

    boolean getJavaScriptCanOpenWindowsAutomatically();

    void setJavaScriptEnabled(boolean flag);

    boolean getJavaScriptEnabled();

    void setLoadWithOverviewMode(boolean flag);

    boolean getLoadWithOverviewMode();

    void setLoadsImagesAutomatically(boolean flag);

    boolean getLoadsImagesAutomatically();

    /**
     * Marked for API level 17; callers on older devices need to guard the call.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    void setMediaPlaybackRequiresUserGesture(boolean require);

    boolean getMediaPlaybackRequiresUserGesture();

    void setSupportMultipleWindows(boolean support);

    boolean supportMultipleWindows();

    /**
     * Sets whether the WebView should support zooming using its on-screen zoom
     * controls and gestures. The particular zoom mechanisms that should be used
     * can be set with {@link #setBuiltInZoomControls}.
     * @param support
     */
    void setSupportZoom(boolean support);

    boolean supportZoom();

    void setTextZoom(int textZoom);

    int getTextZoom();

    /**
     * Deprecated; appendUSerAgentString is the other entry point for the agent string.
     */
    @Deprecated
    void setUserAgentString(String ua);

    /**
     * The name is spelled with a capital S; implementations and callers must match it exactly.
     */
    void appendUSerAgentString(String ua);

    String getUserAgentString();

    boolean getBlockNetworkImage();

    boolean getBlockNetworkLoads();
}
