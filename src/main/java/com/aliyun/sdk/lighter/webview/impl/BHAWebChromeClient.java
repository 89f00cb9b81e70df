package com.aliyun.sdk.lighter.webview.impl;

import android.content.Context;
import android.webkit.WebChromeClient;

import com.aliyun.sdk.lighter.webview.protocol.IBHAWebView;

/**
 * The chrome client of a container page, knowing the page's web view.
 */
public class BHAWebChromeClient extends WebChromeClient {
    public IBHAWebView mWebView;
    public Context mContext;

    public BHAWebChromeClient(IBHAWebView webView, Context context) {
        this.mWebView = webView;
        this.mContext = context;
    }
}
