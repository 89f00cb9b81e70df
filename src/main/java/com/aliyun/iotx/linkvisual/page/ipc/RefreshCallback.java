package com.aliyun.iotx.linkvisual.page.ipc;

/**
 * Reports how a refresh ended: onRefresh on success, onError on failure.
 */
public interface RefreshCallback {
    void onRefresh();

    void onError();
}
