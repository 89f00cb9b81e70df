/*
 * Passes each IBHAWebSettings call straight to the wrapped android.webkit.WebSettings, except the
 * three application-cache setters, which do nothing. getUserAgentString reads from the same
 * wrapped settings, so it reflects whatever has been applied there.
 */
package com.aliyun.sdk.lighter.webview.impl;

import android.webkit.WebSettings;

import com.aliyun.sdk.lighter.webview.protocol.IBHAWebSettings;

/**
 * The settings of Android's web view.
 */
public class BHAAndroidWebSettings implements IBHAWebSettings {
    public final WebSettings settings;

    public BHAAndroidWebSettings(WebSettings settings) {
        this.settings = settings;
    }

    @Override
    public void setJavaScriptEnabled(boolean enabled) {
        settings.setJavaScriptEnabled(enabled);
    }

    @Override
    public void setDomStorageEnabled(boolean enabled) {
        settings.setDomStorageEnabled(enabled);
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        settings.setBuiltInZoomControls(enabled);
    }

    @Override
    public void setMixedContentMode(int mode) {
        // mode takes WebSettings' MIXED_CONTENT_* constants: always allow, never allow, or
        // compatibility mode.
        settings.setMixedContentMode(mode);
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        settings.setAllowFileAccess(allow);
    }

    @Override
    public void setDatabaseEnabled(boolean enabled) {
        settings.setDatabaseEnabled(enabled);
    }

    /**
     * Android's web view has no application cache since API 33; the page's own cache mode applies.
     */
    @Override
    public void setAppCacheEnabled(boolean enabled) {
    }

    /**
     * Does nothing, like setAppCacheEnabled; the path is dropped.
     */
    @Override
    public void setAppCachePath(String path) {
    }

    @Override
    public void setAppCacheMaxSize(int size) {
    }

    @Override
    public void setCacheMode(int mode) {
        // mode takes WebSettings' cache constants, such as LOAD_DEFAULT or
        // LOAD_CACHE_ELSE_NETWORK.
        settings.setCacheMode(mode);
    }

    @Override
    public String getUserAgentString() {
        // Answers the agent string the wrapped settings currently hold, so a change made there is
        // reflected here.
        return settings.getUserAgentString();
    }
}
