/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.model;

/** A password sign-in's answer; a failed one may carry the code check the service asks for. */
public class LoginResult {
    public LoginSuccessResult loginSuccessResult;
    public CheckCodeResult checkCodeResult;
}
