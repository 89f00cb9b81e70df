/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui.callback;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;

/** Told when an e-mail registration signs the new account in (or fails), and when its code was sent. */
public interface EmailRegisterCallback extends LoginCallback {
    void onEmailSent(String email);
}
