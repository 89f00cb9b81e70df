package com.aliyun.iot.aep.sdk.login;

/**
 * Told how a sign-out ended. The session here is gone either way.
 */
public interface ILogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed(int code, String message);
}
