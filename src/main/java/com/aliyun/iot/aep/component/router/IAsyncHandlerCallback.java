package com.aliyun.iot.aep.component.router;

/**
 * Told by an asynchronous URL handler whether it opened the URL.
 */
public interface IAsyncHandlerCallback {
    void asyncHandle(boolean success);
}
