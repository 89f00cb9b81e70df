package com.aliyun.sdk.lighter.webview.protocol;

/**
 * A page's history: its size and where it stands.
 */
public interface IBHAWebBackForwardList {
    int getSize();

    int getCurrentIndex();

    String getItemUrl(int index);
}
