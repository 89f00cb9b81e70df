package com.aliyun.iot.aep.sdk.login;

/**
 * Told how a sign-in ended.
 */
public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int code, String message);
}
