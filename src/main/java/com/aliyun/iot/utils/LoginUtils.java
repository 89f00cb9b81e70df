package com.aliyun.iot.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.base.ApiDataCallBack;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.link.ui.component.LinkToast;

import java.lang.ref.WeakReference;

/**
 * The way into the app for a signed-out user: the sign-in and registration pages, and after a
 * sign-in the way on, through the privacy agreement (until the user has agreed to it) to the home
 * (or to creating one). The pages are held weakly; the one still open is closed once the app goes on.
 */
public class LoginUtils {
    public static final String TAG = "LoginUtils";
    /** The page that shows the privacy agreement to a signed-in user, then goes on to the home. */
    public static final String AGREEMENT_ACTIVITY = "com.aliyun.iot.ilop.page.home.AgreementActivity";
    /** The registration pages: by mobile number (mainland China) or by e-mail (elsewhere: the page that sends the address its code). */
    public static final String REGISTER_MOBILE_ACTIVITY = "com.aliyun.iot.aep.oa.page.OARegisterActivity";
    public static final String REGISTER_EMAIL_ACTIVITY = "com.aliyun.iot.aep.oa.page.mailregister.OAMailRegisterSendSMSCodeActivity";

    /** Signed in already: on to the home; else the sign-in page first. */
    public static void StartLogin(WeakReference<Activity> activity, String account, Context context) {
        if (LoginBusiness.isLogin()) {
            routerToHomeFinnally(activity, context);
            return;
        }
        OpenLoginActivity(activity, null, account, context);
    }

    /**
     * Opens the sign-in page (from names the page that asks, e.g. "COUNTRY_LIST"; account is the one
     * the user typed, when known); after a sign-in the app goes on to the home.
     */
    public static void OpenLoginActivity(final WeakReference<Activity> activity, final String from, String account, final Context context) {
        ILog.d(TAG, "open login from " + from);
        LoginBusiness.login(new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                routerToHomeFinnally(activity, context);
            }

            @Override
            public void onLoginFailed(int code, String message) {
                ILog.e(TAG, "login failed: " + code + " " + message);
            }
        });
    }

    /** Opens the registration page of the user's country; a registration signs in and goes on to the home. */
    public static void gotoRegister(final WeakReference<Activity> activity) {
        Context context = activity != null && activity.get() != null ? activity.get() : AApplication.getInstance();
        String page = CountryUtils.judgeIsChina(context) ? REGISTER_MOBILE_ACTIVITY : REGISTER_EMAIL_ACTIVITY;
        Class<?> registerActivity;
        try {
            registerActivity = Class.forName(page);
        } catch (ClassNotFoundException e) {
            ILog.e(TAG, "no register page " + page);
            return;
        }
        LoginBusiness.showRegister(context, registerActivity, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                registerSuccess(activity);
            }

            @Override
            public void onLoginFailed(int code, String message) {
                registerFail(activity, code, message);
            }
        });
    }

    public static void registerSuccess(WeakReference<Activity> activity) {
        routerToHomeFinnally(activity, AApplication.getInstance());
    }

    /** Tells the user why the sign-in or registration failed. */
    public static void registerFail(WeakReference<Activity> activity, int code, String message) {
        ILog.e(TAG, "register failed: " + code + " " + message);
        Context context = activity != null && activity.get() != null ? activity.get() : AApplication.getInstance();
        LinkToast.makeText(context, message == null ? String.valueOf(code) : message).show();
    }

    /**
     * After a sign-in: the privacy agreement when the user has not agreed to it yet, else the home
     * (once the account's homes are known); the page that asked is closed.
     */
    public static void routerToHomeFinnally(final WeakReference<Activity> activity, Context context) {
        final Context from = activity != null && activity.get() != null ? activity.get() : context;
        if (!GuideUtil.isUserAgreed()) {
            Intent intent = new Intent().setClassName(from.getPackageName(), AGREEMENT_ACTIVITY);
            if (!(from instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            from.startActivity(intent);
            finish(activity);
            return;
        }
        GuideUtil.tryGetHomeInfo(new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                GuideUtil.routerToHomeFinnally(from);
                finish(activity);
            }

            @Override
            public void onFail(int code, String message) {
                GuideUtil.routerToHomeFinnally(from);
                finish(activity);
            }
        });
    }

    private static void finish(WeakReference<Activity> activity) {
        if (activity != null && activity.get() != null && !activity.get().isFinishing()) {
            activity.get().finish();
        }
    }
}
