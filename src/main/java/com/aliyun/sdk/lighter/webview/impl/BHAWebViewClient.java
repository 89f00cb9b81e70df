package com.aliyun.sdk.lighter.webview.impl;

import android.content.Context;
import android.webkit.WebViewClient;

import com.aliyun.sdk.lighter.webview.protocol.IBHAWebView;

/**
 * The web view client of a container page, knowing the page's web view.
 */
public class BHAWebViewClient extends WebViewClient {
    public IBHAWebView webView;
    public Context context;

    public BHAWebViewClient(IBHAWebView webView, Context context) {
        this.webView = webView;
        this.context = context;
    }
}
