/*
 * Declares the callbacks a page's web view sends out. The five page, progress, error and title
 * callbacks return nothing, while dispatchTouchEvent and overScrollBy return a boolean, which
 * BHAAbstractWebViewListener answers false.
 */
package com.aliyun.sdk.lighter.webview.protocol;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hears a page's web view: loading, progress, title, errors, touches and over-scroll.
 */
public interface IBHAWebViewListener {
    void onPageStarted(View webView, String url, Bitmap favicon);

    void onPageFinished(View webView, String url);

    void onReceivedError(View webView);

    void onProgressChanged(View webView, int progress);

    void onReceivedTitle(String title);

    boolean dispatchTouchEvent(MotionEvent event);

    boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                         int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
}
