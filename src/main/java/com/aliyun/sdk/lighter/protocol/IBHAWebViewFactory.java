package com.aliyun.sdk.lighter.protocol;

import com.aliyun.sdk.lighter.runtime.BHAContainerModel;
import com.aliyun.sdk.lighter.webview.protocol.IBHAWebView;

/**
 * Makes the web view of a page.
 */
public interface IBHAWebViewFactory {
    IBHAWebView newInstance(BHAContainerModel bhaContainerModel);
}
