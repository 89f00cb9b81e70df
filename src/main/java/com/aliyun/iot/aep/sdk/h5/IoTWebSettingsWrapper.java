/*
 * Forwards WebView-style settings calls to another BoneWebSettings held in webSettings, so every
 * setting lives in that delegate and this wrapper holds no state of its own. Each getter returns
 * the delegate's value and each setter passes its argument on unchanged, with no checks or caching
 * added. The one exception is setUserAgentString, which refuses to replace the agent string and
 * directs callers to appendUSerAgentString.
 */
package com.aliyun.iot.aep.sdk.h5;

import android.annotation.TargetApi;
import android.os.Build;

public class IoTWebSettingsWrapper implements BoneWebSettings{

    /**
     * Delegate that receives every call except setUserAgentString; it is public and not final, so
     * reassigning it redirects all later calls, and it must be non-null before any method runs,
     * since each forwarder dereferences it without a check.
     */
    public BoneWebSettings webSettings;

    /**
     * Stores the reference as given, null included, so settings changed through this wrapper and
     * through the delegate directly are the same settings.
     */
    public IoTWebSettingsWrapper(BoneWebSettings webSettings) {
        this.webSettings = webSettings;
    }

    @Override
    public void appendUSerAgentString(String ua) {
        // The suffix is forwarded as is; this is the only route the wrapper offers for changing
        // the user agent.
        webSettings.appendUSerAgentString(ua);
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

    /**
     * TargetApi only silences lint's API-level check for this method; no version test is made
     * here, so the delegate alone decides what happens on older platforms.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean getMediaPlaybackRequiresUserGesture() {
        return webSettings.getMediaPlaybackRequiresUserGesture();
    }

    @Override
    public int getTextZoom() {
        return webSettings.getTextZoom();
    }

    @Override
    public String getUserAgentString() {
        // Reading the agent string is still forwarded even though setting a full string is
        // refused.
        return webSettings.getUserAgentString();
    }

    @Override
    public void setAllowContentAccess(boolean allow) {
        webSettings.setAllowContentAccess(allow);
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        // Reading the flag back with getAllowFileAccess asks the same delegate, so the two agree
        // as long as webSettings is not reassigned between the calls.
        webSettings.setAllowFileAccess(allow);
    }

    @Override
    public void setAppCacheEnabled(boolean flag) {
        webSettings.setAppCacheEnabled(flag);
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
    public void setBuiltInZoomControls(boolean enabled) {
        webSettings.setBuiltInZoomControls(enabled);
    }

    @Override
    public void setCacheMode(int mode) {
        // The mode is passed through without range checks, so any validation of its value is left
        // to the delegate.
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

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        webSettings.setMediaPlaybackRequiresUserGesture(require);
    }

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
     * Replacing the whole agent string is rejected: any call, null argument or not, throws
     * UnsupportedOperationException and the delegate is never touched, so callers must change the
     * user agent through appendUSerAgentString(String).
     */
    @Override
    public void setUserAgentString(String ua) {
        // no impl
        throw new UnsupportedOperationException("call appendUSerAgentString(String ua) instead ");
    }

    @Override
    public boolean supportMultipleWindows() {
        // Reports the delegate's flag, which setSupportMultipleWindows writes through the same
        // delegate.
        return webSettings.supportMultipleWindows();
    }

    @Override
    public boolean supportZoom() {
        return webSettings.supportZoom();
    }
}
