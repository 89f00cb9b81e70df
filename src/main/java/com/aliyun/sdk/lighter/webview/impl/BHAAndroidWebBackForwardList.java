/*
 * Adapts android.webkit.WebBackForwardList to IBHAWebBackForwardList, passing size and current
 * index straight through.
 */
package com.aliyun.sdk.lighter.webview.impl;

import android.webkit.WebBackForwardList;

import com.aliyun.sdk.lighter.webview.protocol.IBHAWebBackForwardList;

/**
 * The history of Android's web view.
 */
public class BHAAndroidWebBackForwardList implements IBHAWebBackForwardList {
    public final WebBackForwardList list;

    public BHAAndroidWebBackForwardList(WebBackForwardList list) {
        this.list = list;
    }

    @Override
    public int getSize() {
        return list.getSize();
    }

    @Override
    public int getCurrentIndex() {
        return list.getCurrentIndex();
    }

    @Override
    public String getItemUrl(int index) {
        // getItemAtIndex gives null for an index out of bounds, such as -1 or getSize(), so this
        // answers null rather than throwing.
        return list.getItemAtIndex(index) != null ? list.getItemAtIndex(index).getUrl() : null;
    }
}
