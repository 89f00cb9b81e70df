/*
 * Wraps one platform WebSettings object behind the BoneWebSettings interface, forwarding each
 * getter and setter to it unchanged, so changes apply to the wrapped WebView directly. Two methods
 * differ: appendUSerAgentString concatenates onto the current user agent and ignores empty input,
 * and setAppCacheEnabled disregards its argument. SystemWebView creates a single instance from its
 * WebView's settings at construction, and its getSettings keeps returning that instance.
 */
package com.aliyun.iot.aep.sdk.h5;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

public class SystemWebSettings implements BoneWebSettings {

    /**
     * Settings taken from the wrapped WebView; every method here reads or writes this object
     * directly.
     */
    public WebSettings webSettings;

    public SystemWebSettings(WebSettings webSettings) {
        this.webSettings = webSettings;
    }

    @Override
    public void appendUSerAgentString(String UserAgent) {
        // Null and empty input leave the user agent untouched, so string concatenation never
        // appends the text "null".
        if (TextUtils.isEmpty(UserAgent)) {
            return;
        }
        String srcUserAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(srcUserAgent + UserAgent);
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

    /**
     * Returns one of the WebSettings cache mode constants such as LOAD_DEFAULT; setCacheMode takes
     * the same values.
     */
    @Override
    public int getCacheMode() {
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

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public boolean getMediaPlaybackRequiresUserGesture() {
        return webSettings.getMediaPlaybackRequiresUserGesture();
    }

    /**
     * Text zoom is a percentage where 100 means unscaled; e.g. 150 draws text at one and a half
     * times its normal size.
     */
    @Override
    public int getTextZoom() {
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
        // the app cache is always kept disabled
        webSettings.setAppCacheEnabled(false);
    }

    @Override
    public void setAppCachePath(String appCachePath) {
        webSettings.setAppCachePath(appCachePath);
    }

    @Override
    public void setBlockNetworkImage(boolean block) {
        // network images are blocked as the caller requests
        webSettings.setBlockNetworkImage(block);
    }

    @Override
    public void setBlockNetworkLoads(boolean flag) {
        webSettings.setBlockNetworkLoads(flag);
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        webSettings.setBuiltInZoomControls(enabled);
    }

    @Override
    public void setCacheMode(int cacheMode) {
        webSettings.setCacheMode(cacheMode);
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
        webSettings.setGeolocationEnabled(flag);
    }

    /**
     * Lets scripts call window.open without a user gesture; with multiple-window support enabled,
     * such calls reach onCreateWindow in the chrome client.
     */
    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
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

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        webSettings.setMediaPlaybackRequiresUserGesture(require);
    }

    /**
     * When true, window.open and links targeting a new window go to onCreateWindow in the chrome
     * client instead of loading in this view.
     */
    @Override
    public void setSupportMultipleWindows(boolean support) {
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

    /**
     * Replaces the whole user agent, discarding anything added earlier through
     * appendUSerAgentString; null or empty restores the platform default.
     */
    @Override
    public void setUserAgentString(String ua) {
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
