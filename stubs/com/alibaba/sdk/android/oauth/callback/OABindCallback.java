/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.oauth.callback;

import com.alibaba.sdk.android.openaccount.callback.FailureCallback;

/** Told when a third-party account is bound to the signed-in one. */
public interface OABindCallback extends FailureCallback {
    void onSuccess();
}
