package com.aliyun.sdk.lighter.runtime.activity;

import com.aliyun.sdk.lighter.webview.protocol.IBHAWebView;

/**
 * A page of the container: the web view it shows, shown or hidden, destroyed with the page.
 */
public interface IBHAPageFragment {
    IBHAWebView getWebView();

    void destroy();

    void setWebViewVisible();

    void setWebViewInVisible();
}
