package com.aliyun.iot.aep.sdk.h5;

/**
 * The client IoTWebView gives its engine view: the container's own client first, then the one the page's
 * host sets.
 */
public class WebViewClientWrapper extends IoTWebViewClientHub {

    public WebViewClientWrapper(BoneWebViewClient webViewClient) {
        super(webViewClient);
    }

    public BoneWebViewClient getClient() {
        return customClient;
    }

    public void setClient(BoneWebViewClient client) {
        customClient = client;
    }
}
