/*
 * Defines the engine-neutral surface the H5 container drives: navigation and history, loading,
 * settings, zoom and lifecycle. The container's own client and result types appear in place of the
 * engine's. Every method except onActivityResult is abstract, so each engine adapter must supply
 * them all; onActivityResult alone has a default that does nothing.
 */
package com.aliyun.iot.aep.sdk.h5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;

import java.util.Map;

/**
 * A web view as the H5 container uses it, whatever engine is below (BoneWebViewFactory makes one).
 */
public interface BoneWebView {

    boolean canGoBack();

    boolean canGoBackOrForward(int steps);

    boolean canGoForward();

    void clearCache(boolean includeDiskFiles);

    void clearHistory();

    WebBackForwardList copyBackForwardList();

    void destroy();

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    int getContentHeight();

    Bitmap getFavicon();

    String getOriginalUrl();

    int getProgress();

    BoneWebSettings getSettings();

    String getTitle();

    String getUrl();

    /**
     * This interface does not extend View, so getView supplies the Android view that goes into
     * layouts.
     */
    View getView();

    /**
     * The clients here are the container's own types in both get and set, so hosts never handle
     * engine client classes.
     */
    BoneWebChromeClient getWebChromeClient();

    BoneWebViewClient getWebViewClient();

    void goBack();

    void goBackOrForward(int steps);

    void goForward();

    void loadData(String data, String mimeType, String encoding);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    /**
     * The result of an activity the page's services started; an engine view has nothing to do with it.
     */
    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    void onPause();

    void onResume();

    void reload();

    void setDownloadListener(DownloadListener listener);

    void setInitialScale(int scaleInPercent);

    void setWebChromeClient(BoneWebChromeClient client);

    void setWebViewClient(BoneWebViewClient client);

    void stopLoading();

    void zoomBy(float zoomFactor);

    boolean zoomIn();

    boolean zoomOut();
}
