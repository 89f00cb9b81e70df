/*
 * Declares what a container page's web view exposes, by use: loading (loadUrl with or without
 * headers, loadData, postUrl), history (goBack, goBackOrForward, copyBackForwardList, saveState,
 * restoreState), script (evaluateJavascript, add and removeJavascriptInterface, fireEvent),
 * lifecycle (onResume, onPause, onDestroy, destroy), scrolling and zoom, and settings through
 * IBHAWebSettings. Events flow the other way through setWebViewListener.
 * BHAAbstractWebViewListener, as an interface member, is implicitly public and static, so pages
 * extend it without an IBHAWebView instance and write only the five page callbacks it leaves
 * abstract.
 */
package com.aliyun.sdk.lighter.webview.protocol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.Map;

/**
 * The web view of a container page: what the runtime, the bridge and the pages call on it,
 * whatever engine draws it.
 */
public interface IBHAWebView {
    Bitmap getPageSnapshot();
    boolean getCurrentPageSnapshot(Rect srcRect, Rect destRect, Bitmap bitmap, boolean filter, int refCount);
    Context getContext();
    void loadUrl(String url);
    void setOptions(Bundle bundle);
    Bundle getOptions();
    View getView();
    void destroy();
    void onDestroy();
    void onResume();
    void onPause();
    boolean isPaused();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    boolean onBackPressed();
    void goBackOrForward(int steps);
    void setCurrentUrl(String url, String state);
    void invokeZoomPicker();
    boolean overlayHorizontalScrollbar();
    boolean overlayVerticalScrollbar();
    boolean canGoBack();
    boolean dispatchKeyEvent(KeyEvent event);
    boolean canGoBackOrForward(int steps);
    void fireEvent(String event, String jsonData);
    IBHAWebBackForwardList copyBackForwardList();
    /**
     * restoreState and saveState take an Android Bundle but answer the runtime's own history type,
     * of which BHAAndroidWebBackForwardList is the Android implementation.
     */
    IBHAWebBackForwardList restoreState(Bundle bundle);
    IBHAWebBackForwardList saveState(Bundle bundle);
    float getScale();
    void setScale(float scale);
    boolean zoomIn();
    boolean zoomOut();
    View instanceWebView(Context context, String pageName, String orientation, String disableToast, boolean performanceEnabled);
    void disableCanGoBack();
    void disableScroll();
    /**
     * Two forms: the first passes the script's result to the callback as a string, the second has
     * no callback to receive it.
     */
    void evaluateJavascript(String jsScript, ValueCallback<String> callback);
    void evaluateJavascript(String script);
    void setWebViewListener(IBHAWebViewListener listener);
    void loadUrl(String url, Map<String, String> header);
    boolean _post(Runnable runnable);
    boolean pageUp(boolean top);
    boolean pageDown(boolean bottom);
    void loadData(String data, String mimeType, String encoding);
    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);
    void stopLoading();
    void setWebContentsDebuggingEnabled(boolean debuggable);
    void removeJavascriptInterface(String interfaceName);
    String getUrl();
    String getTitle();
    void addJavascriptInterface(Object obj, String interfaceName);
    /**
     * Answers the runtime's IBHAWebSettings rather than Android's WebSettings;
     * BHAAndroidWebSettings is the wrapper that bridges them.
     */
    IBHAWebSettings getSettings();
    void setNetworkAvailable(boolean networkUp);
    Bitmap getFavicon();
    String getOriginalUrl();
    int getProgress();
    int getContentHeight();
    int getContentWidth();
    int getScrollY();
    void goBack();
    SslCertificate getCertificate();
    void setInitialScale(int scaleInPercent);
    void setVerticalScrollbarOverlay(boolean overlay);
    void setHorizontalScrollBarEnabled(boolean enabled);
    void setHorizontalScrollbarOverlay(boolean overlay);
    void setVerticalScrollBarEnabled(boolean enabled);
    void goForward();
    boolean canGoForward();
    void flingScroll(int vx, int vy);
    void clearHistory();
    void clearFormData();
    void clearCache(boolean includeDiskFiles);
    void reload();
    void clearSslPreferences();
    void postUrl(String url, byte[] postData);
    Picture capturePicture();
    void freeMemory();
    Object getJsObject(String name);
    /**
     * getWebView ties the contract to android.webkit.WebView, while getView answers a plain View.
     */
    WebView getWebView();
    String getVersion();

    /**
     * A listener that takes the touch and over-scroll events as the view would (not handled, no
     * over-scroll); pages override what they need.
     */
    abstract class BHAAbstractWebViewListener implements IBHAWebViewListener {
        public boolean dispatchTouchEvent(MotionEvent event) {
            return false;
        }

        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                    int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            return false;
        }
    }
}
