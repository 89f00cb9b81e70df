package com.alibaba.ailabs.tg.network;

/**
 * The end of one Call: its converted answer, or the error code and message.
 */
public interface Callback<T> {
    void onSuccess(int userFlag, T result);

    void onFailure(int userFlag, String errorCode, String errorMessage);
}
