package com.aliyun.iot.aep.sdk.login;

/**
 * Told whenever the account signs in or out; LoginBusiness.isLogin() tells which.
 */
public interface ILoginStatusChangeListener {
    void onLoginStatusChange();
}
