/*
 * Adapts a platform WebView to the BoneWebView interface, forwarding navigation, loading, zoom and
 * lifecycle calls to it. The client setters keep the Bone client for the getters and install a
 * SystemWebChromeClient or SystemWebViewClient built around the outer BoneWebView, so platform
 * callbacks reach the Bone clients with that object in place of the raw WebView. Settings are
 * wrapped once at construction. destroy tears the WebView down and drops the reference, so no
 * other method may be called afterwards.
 */
package com.aliyun.iot.aep.sdk.h5;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import java.util.Map;

public class SystemWebView implements BoneWebView {
    public BoneWebViewClient boneWebViewClient;
    public BoneWebChromeClient boneWebChromeClient;
    public WebView webView;
    /**
     * The BoneWebView, as supplied by the caller, that the client adapters pass to callbacks as
     * their view argument.
     */
    public BoneWebView boneWebView;
    public SystemWebSettings systemSettings;

    public SystemWebView(WebView webView,BoneWebView boneWebView) {
        this.webView = webView;
        this.boneWebView = boneWebView;
        // Built once, so getSettings returns the same wrapper over the same WebSettings every
        // time.
        systemSettings = new SystemWebSettings(webView.getSettings());
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * Negative steps count backwards and positive steps forwards through history; e.g. -2 asks
     * whether two pages back exist.
     */
    @Override
    public boolean canGoBackOrForward(int steps) {
        return webView.canGoBackOrForward(steps);
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public WebBackForwardList copyBackForwardList() {
        return webView.copyBackForwardList();
    }

    @Override
    public void destroy() {
        // History and cache, disk files included, are cleared and about:blank loaded so the old
        // page stops showing content before the WebView is paused and destroyed.
        webView.removeAllViews();
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.removeAllViews();
        webView.destroyDrawingCache();
        // onPause() pauses only this WebView. JavaScript timers of other WebViews in the process
        // keep running.
        webView.onPause();
        webView.destroy();
        // Once nulled, this adapter must not be used again: every other method dereferences
        // webView.
        webView = null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> result) {
        webView.evaluateJavascript(script, result);
    }

    @Override
    public int getContentHeight() {
        return webView.getContentHeight();
    }

    @Override
    public Bitmap getFavicon() {
        return webView.getFavicon();
    }

    @Override
    public String getOriginalUrl() {
        return webView.getOriginalUrl();
    }

    @Override
    public int getProgress() {
        return webView.getProgress();
    }

    @Override
    public BoneWebSettings getSettings() {
        return systemSettings;
    }

    @Override
    public String getTitle() {
        return webView.getTitle();
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public View getView() {
        // Returns the platform WebView itself so it can be placed in a layout.
        return webView;
    }

    @Override
    public BoneWebChromeClient getWebChromeClient() {
        // Returns the Bone client stored by the setter, not the adapter installed on the platform
        // WebView.
        return boneWebChromeClient;
    }

    @Override
    public BoneWebViewClient getWebViewClient() {
        return boneWebViewClient;
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void goBackOrForward(int steps) {
        webView.goBackOrForward(steps);
    }

    @Override
    public void goForward() {
        webView.goForward();
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        webView.loadData(data,mimeType,encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl,data,mimeType,encoding,historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        webView.loadUrl(url,additionalHttpHeaders);
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void setDownloadListener(DownloadListener downloadListener) {
        webView.setDownloadListener(downloadListener);
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        // The scale is a percentage; 0 leaves the initial scale to the WebView default.
        webView.setInitialScale(scaleInPercent);
    }

    @Override
    public void setWebChromeClient(BoneWebChromeClient boneWebChromeClient) {
        // A new adapter is built on every call; null clears the platform chrome client too, so
        // callbacks stop reaching any Bone client.
        this.boneWebChromeClient = boneWebChromeClient;
        if (boneWebChromeClient!=null){
            SystemWebChromeClient systemWebChromeClient = new SystemWebChromeClient(boneWebView,boneWebChromeClient);
            webView.setWebChromeClient(systemWebChromeClient);
        }else {
            webView.setWebChromeClient(null);
        }
    }

    @Override
    public void setWebViewClient(BoneWebViewClient boneWebViewClient) {
        this.boneWebViewClient = boneWebViewClient;
        if (boneWebViewClient!=null){
            SystemWebViewClient systemWebViewClient = new SystemWebViewClient(boneWebView,boneWebViewClient);
            webView.setWebViewClient(systemWebViewClient);
        }else{
            webView.setWebViewClient(null);
        }
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void zoomBy(float zoomFactor) {
        // The factor multiplies the current zoom; e.g. 2 doubles it and 0.5 halves it.
        webView.zoomBy(zoomFactor);
    }

    @Override
    public boolean zoomIn() {
        return webView.zoomIn();
    }

    @Override
    public boolean zoomOut() {
        return webView.zoomOut();
    }
}
