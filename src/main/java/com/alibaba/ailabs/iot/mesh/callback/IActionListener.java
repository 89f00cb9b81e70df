package com.alibaba.ailabs.iot.mesh.callback;

/**
 * The outcome of one mesh action: its result, or an error code with a message.
 */
public interface IActionListener<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorMessage);
}
