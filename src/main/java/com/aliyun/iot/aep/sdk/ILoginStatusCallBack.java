/*
 * Callback interface with one method for login success and one for logout success.
 */
package com.aliyun.iot.aep.sdk;

public interface ILoginStatusCallBack {

    public void loginSucces();

    public void logOutSuccess();

}
