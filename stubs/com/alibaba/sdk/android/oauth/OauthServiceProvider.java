/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.oauth.callback.OABindCallback;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.callback.LogoutCallback;

/** A third-party sign-in platform: it authorizes the user, then signs in with the account service. */
public interface OauthServiceProvider {
    void oauth(Activity activity, int plateform, AppCredential appCredential, LoginCallback callback);

    void bind(Activity activity, int plateform, AppCredential appCredential, OABindCallback callback);

    void logout(Context context, LogoutCallback callback);

    void cleanUp();

    void authorizeCallback(int requestCode, int resultCode, Intent intent);
}
