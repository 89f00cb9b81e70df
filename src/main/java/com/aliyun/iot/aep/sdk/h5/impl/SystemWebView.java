/*
 * Implements BoneWebView over a single platform WebView, forwarding navigation, loading, history,
 * zoom and lifecycle calls directly to it. The client setters keep the Bone-level client and
 * install a fresh platform adapter built around parentView, so callbacks reach the client with the
 * owning view rather than the WebView. A settings wrapper is made once at construction and reused.
 * destroy clears the WebView reference, so it must be the last call made on an instance.
 */
package com.aliyun.iot.aep.sdk.h5.impl;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.aliyun.iot.aep.sdk.h5.BoneWebChromeClient;
import com.aliyun.iot.aep.sdk.h5.BoneWebSettings;
import com.aliyun.iot.aep.sdk.h5.BoneWebView;
import com.aliyun.iot.aep.sdk.h5.BoneWebViewClient;

import java.util.Map;

public class SystemWebView implements BoneWebView {
    /**
     * Cleared by destroy; after that, getView returns null and every forwarding method throws
     * NullPointerException.
     */
    public WebView webView;
    /**
     * Not this object itself: it is the view the adapters hand to the clients in their callbacks.
     */
    public BoneWebView parentView;
    /**
     * These hold the Bone clients as given, not the platform adapters, so the getters return what
     * was set.
     */
    public BoneWebChromeClient webChromeClient;
    public BoneWebViewClient webViewClient;
    public SystemWebSettings webSettings;

    public SystemWebView(WebView webView, BoneWebView parentView) {
        this.webView = webView;
        this.parentView = parentView;
        // Built once, so getSettings returns the same wrapper every time, over the WebView's live
        // settings.
        webSettings = new SystemWebSettings(webView.getSettings());
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        // Negative steps go back and positive steps go forward: -2 asks whether two history
        // entries back exist.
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

    /**
     * Loading about:blank before destroy() unloads the current page so its scripts and media stop.
     * onPause() stops only this WebView; pauseTimers() is process-wide and would pause layout,
     * parsing and JS timers for every WebView in the app. clearCache(true) likewise clears the
     * cache shared by all of the app's WebViews.
     */
    @Override
    public void destroy() {
        // Child views are removed both before and after the blank page is loaded.
        webView.removeAllViews();
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.onPause();
        webView.destroy();
        // Dropping the reference lets the destroyed WebView be collected; any later call through
        // this object throws.
        webView = null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        // Needs API 19; resultCallback receives the result as a JSON-encoded string on the main
        // thread.
        webView.evaluateJavascript(script, resultCallback);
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
        return webSettings;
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
        // The platform WebView itself, ready to add to a layout; null after destroy.
        return webView;
    }

    @Override
    public BoneWebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    @Override
    public BoneWebViewClient getWebViewClient() {
        return webViewClient;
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
        webView.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        webView.loadUrl(url, additionalHttpHeaders);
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
    public void setDownloadListener(DownloadListener listener) {
        webView.setDownloadListener(listener);
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        // 0 means the WebView's default scale; otherwise a percentage, so 150 starts at 1.5x.
        webView.setInitialScale(scaleInPercent);
    }

    @Override
    public void setWebChromeClient(BoneWebChromeClient client) {
        // Stored before the null check so getWebChromeClient also reports a cleared client. Each
        // call builds a new adapter, and null uninstalls the chrome client.
        webChromeClient = client;
        if (webChromeClient != null) {
            SystemWebChromeClient c = new SystemWebChromeClient(parentView, client);
            webView.setWebChromeClient(c);
        } else {
            webView.setWebChromeClient(null);
        }
    }

    @Override
    public void setWebViewClient(BoneWebViewClient client) {
        webViewClient = client;
        if (webViewClient != null) {
            // Page-loading callbacks follow the same pattern, through SystemWebViewClient.
            SystemWebViewClient c = new SystemWebViewClient(parentView, client);
            webView.setWebViewClient(c);
        } else {
            webView.setWebViewClient(null);
        }
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void zoomBy(float zoomFactor) {
        // Needs API 21; the WebView accepts factors from 0.01 to 100.
        webView.zoomBy(zoomFactor);
    }

    @Override
    public boolean zoomIn() {
        // zoomIn and zoomOut return whether the zoom actually changed, so they return false at the
        // limit.
        return webView.zoomIn();
    }

    @Override
    public boolean zoomOut() {
        return webView.zoomOut();
    }

}
