/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.sdk.android.oauth.OauthServiceProvider;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;

import java.util.HashMap;
import java.util.Map;

/** Third-party sign-in: the providers by platform number, each found by its class name. */
public class OauthServiceImpl implements OauthService {

    public static final int TWITTER = 33;

    private static final Map<Integer, String> providerClasses = new HashMap<Integer, String>();

    static {
        providerClasses.put(TWITTER, "com.alibaba.sdk.android.oauth.twitter.TwitterOauthServiceProviderImpl");
    }

    private OauthServiceProvider current;

    public void oauth(Activity activity, int platform, LoginCallback callback) {
        try {
            Object provider = Class.forName(providerClasses.get(platform)).newInstance();
            provider.getClass().getMethod("init", android.content.Context.class).invoke(provider, activity);
            current = (OauthServiceProvider) provider;
            current.oauth(activity, platform, null, callback);
        } catch (Exception e) {
            callback.onFailure(-1, "no sign-in provider for platform " + platform);
        }
    }

    @Override
    public void authorizeCallback(int requestCode, int resultCode, Intent intent) {
        if (current != null) current.authorizeCallback(requestCode, resultCode, intent);
    }
}
