package com.aliyun.iotx.linkvisual.page.ipc;

/**
 * Leaves or enters full screen: portrait with the header, or landscape without it.
 */
public interface RefreshCallback {
    void exitFullScreen();

    void enterFullScreen();
}
