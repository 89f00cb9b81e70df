/*
 * Keeps one static login adapter and sends every query and sign-in action through it. The adapter
 * comes from init, or is built for AApplication's instance the first time it is asked for. Queries
 * answer false or null, and actions report to their callback, while no adapter can be had. Which
 * result each action gives then is set below.
 */
package com.aliyun.iot.aep.sdk.login;

import android.app.Activity;
import android.content.Context;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.aep.sdk.login.oa.OALoginAdapter;

/**
 * The login state every page reads, and sign-in, sign-out and registration, through the login adapter
 * (the account service's, unless init gives another; made for the running application when first asked).
 */
public class LoginBusiness {

    /**
     * Guarded by the class lock through the synchronized init and getLoginAdapter; it stays null
     * until one of them runs with a context.
     */
    private static ILoginAdapter loginAdapter;

    /**
     * Replaces any adapter already set; a null adapter means the OpenAccount one, which is built
     * for this context.
     */
    public static synchronized void init(Context context, ILoginAdapter adapter) {
        loginAdapter = adapter != null ? adapter : new OALoginAdapter(context);
    }

    public static synchronized void init(Context context) {
        // Only sets up the default adapter when none exists, so an adapter set earlier through
        // init(context, adapter) is kept.
        if (loginAdapter == null) init(context, null);
    }

    public static synchronized ILoginAdapter getLoginAdapter() {
        // Lazy setup needs AApplication's instance; before it exists this returns null and the
        // callers below fall back.
        if (loginAdapter == null && AApplication.getInstance() != null) {
            init(AApplication.getInstance(), null);
        }
        return loginAdapter;
    }

    public static boolean isLogin() {
        ILoginAdapter adapter = getLoginAdapter();
        // With no adapter the answer is signed out rather than an error.
        return adapter != null && adapter.isLogin();
    }

    /** The session token for the API client's iotToken; null when signed out. */
    public static String getSessionId() {
        ILoginAdapter adapter = getLoginAdapter();
        return adapter == null ? null : adapter.getSessionId();
    }

    public static UserInfo getUserInfo() {
        ILoginAdapter adapter = getLoginAdapter();
        return adapter == null ? null : adapter.getUserInfo();
    }

    public static void login(ILoginCallback callback) {
        ILoginAdapter adapter = getLoginAdapter();
        if (adapter == null) {
            // Without an adapter, sign-in fails at once with code -1, and a null callback simply
            // hears nothing.
            if (callback != null) callback.onLoginFailed(-1, "login is not initialized");
            return;
        }
        adapter.login(callback);
    }

    public static void logout(ILogoutCallback callback) {
        ILoginAdapter adapter = getLoginAdapter();
        if (adapter == null) {
            // Without an adapter there is no session to end, so sign-out reports success.
            if (callback != null) callback.onLogoutSuccess();
            return;
        }
        adapter.logout(callback);
    }

    public static void oauthLogin(Activity activity, ILoginCallback callback) {
        ILoginAdapter adapter = getLoginAdapter();
        if (adapter == null) {
            // Same failure as login: code -1 when no adapter can be had.
            if (callback != null) callback.onLoginFailed(-1, "login is not initialized");
            return;
        }
        adapter.oauthLogin(activity, callback);
    }

    public static void showRegister(Context context, Class<?> registerActivity, ILoginCallback callback) {
        ILoginAdapter adapter = getLoginAdapter();
        if (adapter == null) {
            // Registration also fails with code -1 when no adapter can be had.
            if (callback != null) callback.onLoginFailed(-1, "login is not initialized");
            return;
        }
        adapter.showRegister(context, registerActivity, callback);
    }
}
