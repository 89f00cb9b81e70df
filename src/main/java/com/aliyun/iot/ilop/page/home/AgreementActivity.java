/*
 * Gates entry to the home page behind the privacy agreement. A user without a login session is
 * sent to login and the activity finishes. A user who already agreed goes straight on, and anyone
 * else sees the agreement page in a WebView. The WebViewClient watches navigated URLs: a disagree
 * action logs the user out, and an agree action records consent and moves on. gotoHomePage races
 * the home-info request against a 2-second timer, and mHasGoToHome lets only the first of them
 * route home and finish. onDestroy detaches and destroys the WebView and issues another home-info
 * request with no callback.
 */
package com.aliyun.iot.ilop.page.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.base.ApiDataCallBack;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.main.R;
import com.aliyun.iot.utils.CacheUtils;
import com.aliyun.iot.utils.CountryUtils;
import com.aliyun.iot.utils.EditionUtil;
import com.aliyun.iot.utils.GuideUtil;
import com.aliyun.iot.utils.LoginUtils;
import com.aliyun.iot.utils.StatusBarUtil;

import java.lang.ref.WeakReference;

public class AgreementActivity extends BaseActivity {
    public static final String TAG = "AgreementActivity";
    public WebView mWebView;
    public String privacyKey = "privacy";
    /**
     * Set once the route home has started, so the request callback and the timer cannot both
     * route.
     */
    public boolean mHasGoToHome = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        showAgreement();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (null != mWebView) {
                // The WebView is detached from its parent before it is stopped and destroyed; any
                // exception during teardown is only logged, so the home-info call after it still
                // runs.
                ViewParent parent = mWebView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(mWebView);
                }

                mWebView.stopLoading();
                mWebView.getSettings().setJavaScriptEnabled(false);
                mWebView.clearHistory();
                mWebView.removeAllViews();
                mWebView.destroy();
            }
        } catch (Exception e) {
            ILog.e(TAG, e.getMessage());
        }

        GuideUtil.tryGetHomeInfo(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null) {
            // Back first walks the page's own history and falls to the default handling only when
            // there is none.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showAgreement() {
        // Without a login session, login is started and the activity finishes before the WebView
        // is looked up, so mWebView stays null for onDestroy and onKeyDown.
        if (!LoginBusiness.isLogin()) {
            LoginUtils.StartLogin(new WeakReference<>(this), null, this.getApplicationContext());
            finish();
            return;
        }

        mWebView = (WebView) findViewById(R.id.privacy_view);
        //设置状态栏透明，白色背景类型的Webview会延伸到状态栏中，同时webview也被设置了状态栏高度的顶部margin，避免文字被挡住
        StatusBarUtil.setTranslucentStatus(AgreementActivity.this);
        if (!StatusBarUtil.setStatusBarDarkTheme(AgreementActivity.this, true)) {
            // When dark status-bar content cannot be set, the fallback is a translucent black
            // status-bar color with alpha 0x55.
            StatusBarUtil.setStatusBarColor(AgreementActivity.this, 0x55000000);
        }

        // The cast requires the WebView's layout params to be FrameLayout params; the top margin
        // equals the status bar height so the content starts below it.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
        params.setMargins(0, StatusBarUtil.getStatusBarHeight(AgreementActivity.this), 0, 0);
        mWebView.setLayoutParams(params);

        mWebView.setVerticalScrollBarEnabled(true);
        //debug 支持H5调试
        if (!EditionUtil.isPublicEdition()) {
            // This static switch turns on content debugging for every WebView in the process, not
            // only this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                //[重要] 同意后的页面地址
                boolean disagree = url.contains("action=disagree");
                boolean agree = url.contains("action=agree");

                if (disagree) {
                    //【重要】用户点击不同意, 直接返回登录页
                    LoginBusiness.logout(null);
                    // Logout and cache clearing come before the route to the login welcome page
                    // and finish(), and returning true keeps the WebView from loading the URL.
                    CacheUtils.clearBoneCache();
                    Router.getInstance().toUrl(AgreementActivity.this.getApplicationContext(), "https://com.aliyun.iot.ilop/page/loginWelcome");
                    finish();
                    return true;
                }

                if (agree) {
                    //【重要】用户同意后需要去拉取用户的家庭信息
                    mWebView.stopLoading();
                    // Consent is recorded before gotoHomePage; this branch then falls through to
                    // the default handling instead of returning true.
                    GuideUtil.setUserAgreed();

                    //尝试去获取家庭信息
                    gotoHomePage();
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        //如果用户没有同意过用户协议，则显示用户协议界面
        if (!GuideUtil.isUserAgreed()) {
            // JavaScript and script-opened windows are enabled only on this branch; onDestroy
            // turns JavaScript off again before destroying the view.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.requestFocus();
            if (CountryUtils.judgeIsChina(this)) {
                if (EditionUtil.isPublish()) {
                    // The URL is picked by region (China or overseas) and by publish or test
                    // build, and appending ?t=<current millis> gives each load a distinct URL so a
                    // cached copy is not reused.
                    mWebView.loadUrl(this.getResources().getString(R.string.ilop_privacy_policy_url_china_publish) + "?t=" + System.currentTimeMillis());
                } else {
                    mWebView.loadUrl(this.getResources().getString(R.string.ilop_privacy_policy_url_china_test) + "?t=" + System.currentTimeMillis());
                }

            } else {
                if (EditionUtil.isPublish()) {
                    mWebView.loadUrl(this.getResources().getString(R.string.ilop_privacy_policy_url_oversea_publish) + "?t=" + System.currentTimeMillis());
                } else {
                    mWebView.loadUrl(this.getResources().getString(R.string.ilop_privacy_policy_url_oversea_test) + "?t=" + System.currentTimeMillis());
                }
            }
        }
        //用户协议已经同意过了，直接走原来的流程
        else {
            gotoHomePage();
        }

    }

    private void gotoHomePage() {
        if (null != mWebView) {
            // Halts any agreement page still loading before the app moves on.
            mWebView.stopLoading();
        }

        //尝试去获取家庭信息
        GuideUtil.tryGetHomeInfo(new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                gotoHomePageNow();
            }

            @Override
            public void onFail(int code, String msg) {
                gotoHomePageNow();
            }
        });

        //同意协议，2s之后自动跳转到首页，避免接口不返回无法进入首页的问题
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                gotoHomePageNow();
            }
        }, 2000L);
    }

    private void gotoHomePageNow() {
        // For example, a callback at 300 ms routes and finishes, and the timer at 2000 ms then
        // returns here without routing again.
        if (mHasGoToHome) {
            return;
        }

        mHasGoToHome = true;
        // The route starts before finish(), and finishing then leads to the WebView teardown in
        // onDestroy.
        GuideUtil.routerToHomeFinnally(this);
        finish();
    }
}
