/*
 * Exposes a WebView's own WebSettings through the BoneWebSettings interface, with almost every
 * getter and setter passing its argument or result straight through, so a change takes effect on
 * the WebView the settings came from. SystemWebView creates one instance in its constructor and
 * returns that same instance from getSettings. appendUSerAgentString is the one method with logic
 * of its own: it extends the current user agent instead of replacing it.
 */
package com.aliyun.iot.aep.sdk.h5.impl;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.aliyun.iot.aep.sdk.h5.BoneWebSettings;

public class SystemWebSettings implements BoneWebSettings {
    /**
     * The WebView's live settings object, so reads always reflect that WebView's current state.
     */
    public WebSettings webSettings;

    public SystemWebSettings(WebSettings webSettings) {
        this.webSettings = webSettings;
    }

    @Override
    public void appendUSerAgentString(String ua) {
        // Null or empty input leaves the user agent untouched.
        if (TextUtils.isEmpty(ua)) {
            return;
        }

        String oriUA = webSettings.getUserAgentString();
        // Concatenated with no separator, so the caller supplies any leading space: an agent
        // ending in "Mobile" plus " AppX/1" ends in "Mobile AppX/1". Each call appends again, so
        // calling twice with the same text repeats it.
        webSettings.setUserAgentString(oriUA + ua);
    }

    @Override
    public boolean getAllowContentAccess() {
        return webSettings.getAllowContentAccess();
    }

    @Override
    public boolean getAllowFileAccess() {
        return webSettings.getAllowFileAccess();
    }

    @Override
    public boolean getBlockNetworkImage() {
        return webSettings.getBlockNetworkImage();
    }

    @Override
    public boolean getBlockNetworkLoads() {
        return webSettings.getBlockNetworkLoads();
    }

    @Override
    public boolean getBuiltInZoomControls() {
        return webSettings.getBuiltInZoomControls();
    }

    @Override
    public int getCacheMode() {
        // Returns one of the WebSettings LOAD_* constants; setCacheMode expects the same values.
        return webSettings.getCacheMode();
    }

    @Override
    public String getCursiveFontFamily() {
        return webSettings.getCursiveFontFamily();
    }

    @Override
    public boolean getDatabaseEnabled() {
        return webSettings.getDatabaseEnabled();
    }

    @Override
    public int getDefaultFixedFontSize() {
        return webSettings.getDefaultFixedFontSize();
    }

    @Override
    public int getDefaultFontSize() {
        return webSettings.getDefaultFontSize();
    }

    @Override
    public String getDefaultTextEncodingName() {
        return webSettings.getDefaultTextEncodingName();
    }

    @Override
    public boolean getDisplayZoomControls() {
        return webSettings.getDisplayZoomControls();
    }

    @Override
    public boolean getDomStorageEnabled() {
        return webSettings.getDomStorageEnabled();
    }

    @Override
    public boolean getJavaScriptCanOpenWindowsAutomatically() {
        return webSettings.getJavaScriptCanOpenWindowsAutomatically();
    }

    @Override
    public boolean getJavaScriptEnabled() {
        return webSettings.getJavaScriptEnabled();
    }

    @Override
    public boolean getLoadWithOverviewMode() {
        return webSettings.getLoadWithOverviewMode();
    }

    @Override
    public boolean getLoadsImagesAutomatically() {
        return webSettings.getLoadsImagesAutomatically();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean getMediaPlaybackRequiresUserGesture() {
        return webSettings.getMediaPlaybackRequiresUserGesture();
    }

    @Override
    public int getTextZoom() {
        // A percentage, where 100 is the normal text size.
        return webSettings.getTextZoom();
    }

    @Override
    public String getUserAgentString() {
        return webSettings.getUserAgentString();
    }

    @Override
    public void setAllowContentAccess(boolean allow) {
        webSettings.setAllowContentAccess(allow);
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        webSettings.setAllowFileAccess(allow);
    }

    @Override
    public void setAppCacheEnabled(boolean flag) {
        webSettings.setAppCacheEnabled(false);
    }

    @Override
    public void setAppCachePath(String appCachePath) {
        webSettings.setAppCachePath(appCachePath);
    }

    @Override
    public void setBlockNetworkImage(boolean flag) {
        webSettings.setBlockNetworkImage(flag);
    }

    @Override
    public void setBlockNetworkLoads(boolean flag) {
        webSettings.setBlockNetworkLoads(flag);
    }

    @Override
    public void setBuiltInZoomControls(boolean enable) {
        webSettings.setBuiltInZoomControls(enable);
    }

    @Override
    public void setCacheMode(int mode) {
        webSettings.setCacheMode(mode);
    }

    @Override
    public void setCursiveFontFamily(String font) {
        webSettings.setCursiveFontFamily(font);
    }

    @Override
    public void setDatabaseEnabled(boolean flag) {
        webSettings.setDatabaseEnabled(flag);
    }

    @Override
    public void setDefaultFixedFontSize(int size) {
        // WebSettings pins font sizes to the range 1 to 72, so out-of-range values here and in
        // setDefaultFontSize are clamped rather than rejected.
        webSettings.setDefaultFixedFontSize(size);
    }

    @Override
    public void setDefaultFontSize(int size) {
        webSettings.setDefaultFontSize(size);
    }

    @Override
    public void setDefaultTextEncodingName(String encoding) {
        webSettings.setDefaultTextEncodingName(encoding);
    }

    @Override
    public void setDisplayZoomControls(boolean enabled) {
        webSettings.setDisplayZoomControls(enabled);
    }

    @Override
    public void setDomStorageEnabled(boolean flag) {
        webSettings.setDomStorageEnabled(flag);
    }

    @Override
    public void setGeolocationEnabled(boolean flag) {
        // Geolocation has to be enabled for pages to reach the geolocation prompt that
        // SystemWebChromeClient forwards.
        webSettings.setGeolocationEnabled(flag);
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        // Lets window.open run without a user gesture; whether that opens a new window still
        // depends on setSupportMultipleWindows.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    @Override
    public void setJavaScriptEnabled(boolean flag) {
        webSettings.setJavaScriptEnabled(flag);
    }

    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        webSettings.setLoadWithOverviewMode(overview);
    }

    @Override
    public void setLoadsImagesAutomatically(boolean flag) {
        webSettings.setLoadsImagesAutomatically(flag);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        // Subject to the same API 17 requirement as the getter.
        webSettings.setMediaPlaybackRequiresUserGesture(require);
    }

    @Override
    public void setSupportMultipleWindows(boolean support) {
        // When true, a page opening a window goes through onCreateWindow, which
        // SystemWebChromeClient forwards to the Bone client; when false the target loads in this
        // same WebView.
        webSettings.setSupportMultipleWindows(support);
    }

    @Override
    public void setSupportZoom(boolean support) {
        webSettings.setSupportZoom(support);
    }

    @Override
    public void setTextZoom(int textZoom) {
        webSettings.setTextZoom(textZoom);
    }

    @Override
    public void setUserAgentString(String ua) {
        // Replaces the whole agent; null or empty restores the WebView's default, whereas
        // appendUSerAgentString ignores such input.
        webSettings.setUserAgentString(ua);
    }

    @Override
    public boolean supportMultipleWindows() {
        return webSettings.supportMultipleWindows();
    }

    @Override
    public boolean supportZoom() {
        return webSettings.supportZoom();
    }
}
