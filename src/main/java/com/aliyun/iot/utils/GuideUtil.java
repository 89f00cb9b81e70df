/*
 * Tracks onboarding state in shared preferences, namely privacy agreement and whether the
 * signed-in user already has a home, and routes the user to the Google auth flow, the
 * home-creation guide or the home page. The home key includes the signed-in user's id, so home
 * state is per user and only known once a session exists. The privacy key also carries the user id
 * when logged in. tryGetHomeInfo fills the home flag by querying the home module, sharing the
 * static flag and callback below across calls.
 */
package com.aliyun.iot.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.iot.Constant;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.base.ApiDataCallBack;
import com.aliyun.iot.base.BaseApplication;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.modules.api.IHomeModule;
import com.aliyun.iot.modules.api.home.response.HomeListQueryResponse;
import com.aliyun.iot.modules.base.ModuleManager;

public class GuideUtil {

    /**
     * Guards against overlapping home-list queries, and is cleared on every exit path after being
     * set.
     */
    public static boolean isQueryOnGoing = false;
    /**
     * Overwritten on each tryGetHomeInfo call, so a call made while a query is pending swaps in
     * its callback, and the pending query's result reaches that newest callback instead of the
     * earlier one.
     */
    public static ApiDataCallBack sCallBack;

    public static void finishActivity(Context context){
        if (null != context && (context instanceof Activity)) {
            final Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void setUserAgreed() {
        AApplication.getInstance().getSharedPreferences("ilop_sp", Context.MODE_PRIVATE).edit().putString(getPrivacyKey(), "agree").apply();
    }

    /**
     * 返回用户是否已经同意隐私协议
     */
    public static boolean isUserAgreed() {
        // An absent key reads as "disagree", so a new user or a changed key after login or a
        // region change counts as not agreed.
        return "agree".equals(AApplication.getInstance().getSharedPreferences("ilop_sp", Context.MODE_PRIVATE).getString(getPrivacyKey(), "disagree"));
    }

    public static void setHomeCreated(Context context) {
        // An empty key means there is no session, and nothing is stored then.
        if (!TextUtils.isEmpty(getHomeSpUserKey())) {
            SpUtil.putBoolean(context, getHomeSpUserKey(), true);
        }
    }

    public static boolean isHomeCreated(Context context) {
        if (TextUtils.isEmpty(getHomeSpUserKey())) {
            return false;
        } else {
            return SpUtil.getBoolean(context, getHomeSpUserKey(), false);
        }
    }

    public static String getPrivacyKey() {
        boolean china = CountryUtils.judgeIsChina(AApplication.getInstance());
        // Example: China region with user id 42 gives privacy_42, while overseas without a session
        // gives privacy_overseas; agreement stored before login does not carry over to the
        // per-user key.
        String value = china ? "privacy" : "privacy_overseas";
        if (LoginBusiness.isLogin() && OpenAccountSDK.getService(OpenAccountService.class) != null
                && OpenAccountSDK.getService(OpenAccountService.class).getSession() != null) {
            value = value + "_" + OpenAccountSDK.getService(OpenAccountService.class).getSession().getUserId();
        }
        return value;
    }

    public static String getHomeSpUserKey() {
        String value = "";
        if (LoginBusiness.isLogin() && OpenAccountSDK.getService(OpenAccountService.class) != null
                && OpenAccountSDK.getService(OpenAccountService.class).getSession() != null) {
            // Example: user id 42 gives home_guide_42; without login the empty string is returned,
            // which the callers treat as no home.
            value = "home_guide_" + OpenAccountSDK.getService(OpenAccountService.class).getSession().getUserId();
        }
        return value;
    }

    /**
     * 在已经有家庭的情况下进入首页，否则进入创建家庭页面.
     * 在调用此方法前，已经是确保已经是登录且隐私协议阅读过才可以调用此方法，
     * 否则可能会直接进入创建家庭页面（userId还没取到）.
     */
    public static void routerToHomeFinnally(Context context) {
        // Google auth login takes precedence over the home checks.
        if (Constant.isGoogleAuth_login) {
            ILog.i("PerformanceTag", "isGoogleAuth_login");
            BaseApplication.closeActivityBackToAuth();
        } else if (!isHomeCreated(context)) {
            ILog.i("PerformanceTag", "GuideUtil isHomeCreated");
            Router.getInstance().toUrl(context, "https://com.aliyun.iot.ilop/page/device/home/guide_home");
        } else {
            ILog.i("PerformanceTag", "{\"mod\":\"android\",\"event\":\"pageopen\", \"id\":\"\", \"params\":{\"pagename\":\"homepage\"}}");
            Router.getInstance().toUrl(context, "page/home");
        }
    }

    public static void tryGetHomeInfo() {
        tryGetHomeInfo(null);
    }

    public static void tryGetHomeInfo(ApiDataCallBack callBack) {
        try {
            sCallBack = callBack;
            // A cached home flag answers at once without a network query.
            if (isHomeCreated(AApplication.getInstance())) {
                if (null != sCallBack) {
                    sCallBack.onSuccess(null);
                }
                return;
            }

            if (!LoginBusiness.isLogin()) {
                if (null != sCallBack) {
                    // Not being logged in fails fast with code 0 and an empty message, the same
                    // values every failure path reports.
                    sCallBack.onFail(0, "");
                }
                return;
            }
            // A second call during a query gets no immediate answer; see sCallBack.
            if (isQueryOnGoing) {
                return;
            }
            isQueryOnGoing = true;
            IHomeModule module = ModuleManager.getInstance().getModule(IHomeModule.class);
            if (null != module) {
                // Requests the home list with argument 1; only a non-empty data list marks the
                // home as created.
                module.getAllHomeList(1, new ApiCallBack<HomeListQueryResponse>() {
                    @Override
                    public void onFail(int code, String msg) {
                        isQueryOnGoing = false;
                        if (sCallBack != null) {
                            sCallBack.onFail(0, "");
                        }
                    }

                    @Override
                    public void onSuccess(HomeListQueryResponse result) {
                        if (null != result && result.getData().size() > 0) {
                            setHomeCreated(AApplication.getInstance());
                        }
                        isQueryOnGoing = false;
                        if (sCallBack != null) {
                            // Success is reported even when the list is empty, so callers must
                            // re-check isHomeCreated to learn whether a home exists.
                            sCallBack.onSuccess(null);
                        }
                    }
                });
            } else {
                isQueryOnGoing = false;
                if (sCallBack != null) {
                    sCallBack.onFail(0, "");
                }
            }
        } catch (Exception e) {
            // Resets the guard so a later call can retry.
            isQueryOnGoing = false;
            if (sCallBack != null) {
                sCallBack.onFail(0, "");
            }
        }
    }
}
