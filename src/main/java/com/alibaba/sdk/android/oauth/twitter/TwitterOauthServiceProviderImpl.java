/*
 * Connects the open-account OAuth login flow to the Twitter SDK. init builds a TwitterAuthConfig
 * from the Twitter id and secret held by ConfigManager, passes it to zu1.a, and creates the one
 * result callback that oauth and bind share. oauth and bind record the calling Activity, then hand
 * that callback to the lazily created client from getTwitterAuthClient. authorizeCallback forwards
 * matching activity results to that same client. On success the callback turns the returned
 * session into a LoginByOauthRequest and runs a LoginByOauthTask; on failure it reports an error.
 * init must run before oauth or bind, since mCallback is only built there.
 */
package com.alibaba.sdk.android.oauth.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.oauth.AppCredential;
import com.alibaba.sdk.android.oauth.LoginByOauthRequest;
import com.alibaba.sdk.android.oauth.LoginByOauthTask;
import com.alibaba.sdk.android.oauth.OauthServiceProvider;
import com.alibaba.sdk.android.oauth.callback.OABindCallback;
import com.alibaba.sdk.android.openaccount.ConfigManager;
import com.alibaba.sdk.android.openaccount.Environment;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.callback.LogoutCallback;
import com.alibaba.sdk.android.openaccount.config.EnvironmentChangeListener;
import com.alibaba.sdk.android.openaccount.util.ResourceUtils;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.http.GET;
import retrofit.http.Query;

import unnamed.cn1;
import unnamed.fn1;
import unnamed.in1;
import unnamed.jn1;
import unnamed.mn1;
import unnamed.vn1;
import unnamed.xo1;
import unnamed.ym1;
import unnamed.zu1;

public class TwitterOauthServiceProviderImpl implements OauthServiceProvider, EnvironmentChangeListener {

	public TwitterAuthConfig authConfig;
	/**
	 * Shared result handler for both oauth and bind; it stays null until init runs.
	 */
	public ym1<mn1> mCallback;
	/**
	 * Set by oauth; while it is null, both the success and failure handlers return without doing
	 * anything.
	 */
	public LoginCallback mLoginCallback;
	public volatile MyTwitterApiClient mApiClient;
	/**
	 * Volatile so the double-checked creation in getTwitterAuthClient never lets another thread
	 * see a partly built instance.
	 */
	public volatile vn1 mAuthClient;
	/**
	 * Set to this in init so the anonymous callback can pass the provider to LoginByOauthTask.
	 */
	public OauthServiceProvider mAuthServiceProvider;
	public OABindCallback mbindCallback;
	/**
	 * The Activity from the most recent oauth or bind call, used as the context for
	 * LoginByOauthTask.
	 */
	public Activity mActivity;

	/**
	 * Wraps a session (mn1) and exposes AccountService through the inherited getService lookup.
	 */
	public static class MyTwitterApiClient extends fn1 {
		public MyTwitterApiClient(mn1 session) {
			super(session);
		}

		public AccountService getEmailAccountService() {
			return getService(AccountService.class);
		}

		public interface AccountService {
			/**
			 * Declares a GET on verify_credentials with three boolean query flags; the result goes
			 * to cb rather than being returned.
			 */
			@GET("/1.1/account/verify_credentials.json")
			void verifyCredentials(@Query("include_entities") Boolean includeEntities,
					@Query("skip_status") Boolean skipStatus, @Query("include_email") Boolean includeEmail,
					ym1<xo1> cb);
		}
	}

	public void init(Context context) {
		authConfig = new TwitterAuthConfig(ConfigManager.getInstance().getTwitterId(), ConfigManager.getInstance()
				.getTwitterSecret());

		// Uses the SDK's stored Android context, not the context argument, when passing the config
		// wrapped in in1.
		zu1.a(OpenAccountSDK.getAndroidContext(), new in1(authConfig));
		mAuthServiceProvider = this;

		mCallback = new ym1<mn1>() {
			@Override
			public void success(cn1<mn1> result) {
				// Do something with result, which provides a
				// TwitterSession for making API calls
				if (mLoginCallback != null) {
					// A null session is reported with code -1 before any token is read, so
					// result.a.a() is never called on null.
					if (result.a == null) {
						mLoginCallback.onFailure(-1, "AccessToken is null!");
						return;
					}

					TwitterAuthToken authToken = result.a.a();
					String token = authToken.a;
					LoginByOauthRequest request = new LoginByOauthRequest();
					request.accessToken = token;
					// openId is the string form of c(); for example, 12345 becomes "12345".
					request.openId = String.valueOf(result.a.c());

					String nick = result.a.d();
					JSONObject userData = new JSONObject();
					// With a non-null key, put does not throw; if nick is null, the key is removed
					// and userData becomes "{}".
					try {
						userData.put("nick", nick);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					request.userData = userData.toString();
					// Fixed platform code sent with every request; the plateform argument given to
					// oauth is not used here.
					request.oauthPlateform = 33;

					final HashMap logContext = new HashMap();

					// Runs with whatever Activity and callback the latest oauth or bind call
					// stored.
					new LoginByOauthTask(mActivity, mLoginCallback, logContext, request, mAuthServiceProvider)
							.execute();

				}
			}

			@Override
			public void failure(jn1 exception) {
				if (mLoginCallback != null) {
					// The exception message is only logged, with an empty tag; the caller gets
					// code -2 and the localized fail string instead.
					Log.e("", "TwitterFail: " + exception.getMessage());
					String errorMsg = ResourceUtils.getString("com_alibaba_sdk_android_openaccount_twitter_fail");
					mLoginCallback.onFailure(-2, errorMsg);
				}
			}
		};
	}

	@Override
	public void cleanUp() {

	}

	/**
	 * plateform and appCredential are ignored. The Activity and callback must be stored before the
	 * client call, because the shared callback reads them when the result arrives.
	 */
	@Override
	public void oauth(Activity activity, int plateform, AppCredential appCredential, LoginCallback callback) {
		mActivity = activity;
		mLoginCallback = callback;
		getTwitterAuthClient().a(activity, this.mCallback);
	}

	@Override
	public void bind(Activity activity, int plateform, AppCredential appCredential, OABindCallback callback) {
		mActivity = activity;
		mbindCallback = callback;
		// Starts the same client flow as oauth with the shared mCallback, after storing the caller
		// in mbindCallback.
		getTwitterAuthClient().a(activity, this.mCallback);
	}

	/**
	 * Does nothing; the callback is never invoked.
	 */
	@Override
	public void logout(Context context, LogoutCallback callback) {

	}


	@Override
	public void onEnvironmentChange(Environment oldEnvironment, Environment newEnvironment) {

	}

    /**
     * The outer check skips locking once the client exists. The inner check stops two threads from
     * each creating a vn1. The lock is the class object, so it is shared across all instances.
     */
    public vn1 getTwitterAuthClient() {
        if (mAuthClient == null) {
            synchronized (TwitterOauthServiceProviderImpl.class) {
                if (mAuthClient == null) {
                    mAuthClient = new vn1();
                }
            }
        }
        return mAuthClient;
    }

    @Override
    public void authorizeCallback(int requestCode, int resultCode, Intent intent) {
        // Only results whose request code equals a() are forwarded; other request codes are
        // ignored.
        if (requestCode == getTwitterAuthClient().a()) {
            getTwitterAuthClient().a(requestCode, resultCode, intent);
        }
    }

}
