/*
 * Welcome screen that sends the user toward account creation, login or Google-based OAuth login,
 * with a privacy-agreement dialog gating each of these entrances. onClick asks showAgreement first
 * and goes straight to selectCountryActivity only when both agreement flags are already stored;
 * otherwise the dialog's agree button stores the flags and then calls selectCountryActivity with
 * the same button id. Country selection is started for result under REQUEST_COUNTRY, and
 * onActivityResult starts OAuth login when that screen answers RESULTCODE_AUTO. Boolean flags in
 * SpUtil preferences are the state shared by these methods, and the EventBus subscription made in
 * initEvent is released in onDestroy.
 */
package com.aliyun.iot.ilop.startpage.list.main.loginwelcome;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.OauthService;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.aliyun.iot.LinkAlertChinaMainlandAgreementDialog;
import com.aliyun.iot.SDKHelper;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.customize.Customize;
import com.aliyun.iot.event.OAEventMessage;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.startpage.R;
import com.aliyun.iot.ilop.startpage.list.main.countryselect.CountryListActivity;
import com.aliyun.iot.utils.EditionUtil;
import com.aliyun.iot.utils.LoginUtils;
import com.aliyun.iot.utils.SpUtil;
import com.aliyun.iot.utils.StatusBarUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoginWelcomeActivity extends BaseActivity implements View.OnClickListener, LoginWelcomeContract.LoginWelcomeView {

    public Button btnCreateAccount;
    /**
     * Also clicked from code by AutoClickLoginTask, which is why it is public.
     */
    public Button btnLoginStart;
    public ImageView ivOauthLoginGoogle;

    /**
     * Rebuilt on every showAgreement call that finds an agreement flag missing, so it holds only
     * the most recent dialog.
     */
    public LinkAlertChinaMainlandAgreementDialog linkAlertChinaMainlandAgreementDialog;

    public final String TAG = LoginWelcomeActivity.class.getSimpleName();

    /**
     * Extra key under which selectCountryActivity records the entrance that was used; the three
     * constants below are the values stored under it.
     */
    public final String COUNTRY_ENTRANCE_ACTIVITY = "countryList_entrance_activity";
    public final String WELCOME_OALOGIN = "Welcome_OALogin";
    public final String WELCOME_REGISTER = "Welcom_Register";
    public final String WELCOME_AUTOLOGIN = "Welcom_AutoLogin";

    public LoginWelcomePresenter presenter;

    /**
     * Set once addDebugView has added its label, so repeated resumes never add a second one.
     */
    private TextView debugView;

    /**
     * Result code from country selection that triggers the delayed OAuth login in
     * onActivityResult.
     */
    public final int RESULTCODE_AUTO = 0x504;
    /**
     * Request code for every country-selection launch; onActivityResult treats any other request
     * code as a third-party sign-in result.
     */
    public final int REQUEST_COUNTRY = 0x511;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_welcome_activity);
        StatusBarUtil.setTranslucentStatus(this);
        initView();
        initEvent();

        // Shows the dialog at once on first launch; id 0 matches none of the buttons, so agreeing
        // here only stores the flags and selectCountryActivity launches nothing.
        showAgreement(0);
    }

    private void initView() {

        // Customized builds replace the welcome text with a fixed prefix string followed by the
        // custom app name.
        if (Customize.getInstance().isCustomized()) {
            ((TextView) findViewById(R.id.tv_login_welcome)).setText(
                    String.format("%s%s", this.getResources().getString(R.string.login_welcome_app_factory), this.getResources().getString(R.string.app_custom_name)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; addDebugView guards itself against finishing screens and
        // duplicates.
        addDebugView();
        getActivitiesByApplication(getApplication());
    }

    @Override
    public long getTimeOfFastClick() {
        return 500;
    }

    private void initEvent() {
        // Created before the views are looked up; it keeps this activity as its view.
        presenter = new LoginWelcomePresenter(this);
        btnCreateAccount = findViewById(R.id.btn_create_account);
        btnLoginStart = findViewById(R.id.btn_login_start);
        ivOauthLoginGoogle = findViewById(R.id.iv_oauth_login_google);
        // Customized builds hide the Google button first; the checks below may show it again.
        if (Customize.getInstance().isCustomized()) {
            ivOauthLoginGoogle.setVisibility(View.GONE);
        }
        btnCreateAccount.setOnClickListener(this);
        btnLoginStart.setOnClickListener(this);
        ivOauthLoginGoogle.setOnClickListener(this);

        // Order matters: the switch check runs after the china-only check, so an enabled switch
        // re-shows the button even in china-only builds.
        if (Customize.getInstance().isCustomized()) {
            if (Customize.getInstance().isChinaOnly()) {
                ivOauthLoginGoogle.setVisibility(View.GONE);
            }
            if (Customize.getInstance().isVisible("setting_oa_goto_google_switch")) {
                ivOauthLoginGoogle.setVisibility(View.VISIBLE);
            }
        }
        findViewById(R.id.tv_no_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //aiotcategory协议
                Intent intent = new Intent();
                // Implicit intent matched by this action and URI; startActivity throws
                // ActivityNotFoundException if no activity matches.
                intent.setData(Uri.parse("https://com.aliyun.iot.ilop/page/device/add/category"));
                intent.setAction("com.aliyun.iot.aep.action.category");
                startActivity(intent);
            }
        });
        // Subscribes oaMessageEvent by method name for OAEventMessage posts; must stay balanced by
        // the unregister in onDestroy, or EventBus keeps referencing this activity.
        EventBus.getDefault().register(this, "oaMessageEvent", OAEventMessage.class);
    }

    /**
     * 用户同意隐私政策之后跳转需要进入的页面(选择国家)
     *
     * @param id 同意后用于跳转的入口按钮 id
     * @return 显示弹窗返回true, 不显示(同意)返回false
     */
    private boolean showAgreement(final int id) {
        // Both flags must be true to skip the dialog; with either one missing the dialog is shown
        // again.
        if (SpUtil.getBoolean(getApplicationContext(), "commit_china_mainland_agreement", false) && SpUtil.getBoolean(getApplicationContext(), "commit_overseas_agreement", false)) {
            return false;
        }

        // Cancel text is grey by default and uses the custom action color in customized builds.
        int cancelColor = R.color.component_color_666666;
        if (Customize.getInstance().isCustomized()) {
            cancelColor = R.color.color_custom_action;
        }
        // Neither back key nor an outside touch can dismiss it, so the user must pick agree or
        // disagree.
        linkAlertChinaMainlandAgreementDialog = new LinkAlertChinaMainlandAgreementDialog.Builder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setOnJumpClickListener(new LinkAlertChinaMainlandAgreementDialog.OnJumpClickListener() {
                    @Override
                    public void onAgressClick(LinkAlertChinaMainlandAgreementDialog dialog) {
                        // SDK init runs at most once: only when neither flag was stored yet and
                        // is_init_sdk is still false, and setting is_init_sdk records that it ran.
                        if (!SpUtil.getBoolean(getApplicationContext(), "commit_china_mainland_agreement", false) && !SpUtil.getBoolean(getApplicationContext(), "commit_overseas_agreement", false)) {
                            if (!SpUtil.getBoolean(getApplicationContext(), "is_init_sdk", false)) {
                                SDKHelper.init(AApplication.getInstance());
                                SpUtil.putBoolean(getApplicationContext(), "is_init_sdk", true);
                            }
                        }
                        // Both flags are set together, which is what lets the check at the top
                        // skip the dialog next time.
                        SpUtil.putBoolean(getApplicationContext(), "commit_china_mainland_agreement", true);
                        SpUtil.putBoolean(getApplicationContext(), "commit_overseas_agreement", true);

                        dialog.dismiss();
                        // Resumes the tapped entrance now that the flags are stored, so the login
                        // branch of selectCountryActivity can see them.
                        selectCountryActivity(id);
                    }

                    @Override
                    public void onDisAgressClick(LinkAlertChinaMainlandAgreementDialog dialog) {
                        // Disagreeing stores nothing, so the next tap on any entrance shows the
                        // dialog again.
                        dialog.dismiss();
                    }
                })
                .setCancleClickTextColor(cancelColor)
                .setJumpClickTextColor(R.color.color_custom_action)
                .create();
        // 40 dp converted to pixels for the current density, e.g. 120 px at density 3.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        linkAlertChinaMainlandAgreementDialog.show(margin);
        return true;
    }

    public void oaMessageEvent(OAEventMessage event) {
        // Only events of this type close the screen; every other type is ignored.
        if (event.type.equals("FISH_WELCOME_ACT")) {
            ILog.d(TAG, "oaMessageEvent_FISH_WELCOME_ACT");
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With false, the task is moved to the back only when this activity is its root; the key
        // is consumed either way, and default back handling runs only if the call throws.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//单击返回键
            try {
                moveTaskToBack(false);//退到后台而不销毁页面
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Only the three entrance views go through the agreement gate; when the dialog is shown,
        // navigation waits for its agree callback.
        if (view.getId() == R.id.btn_create_account || view.getId() == R.id.btn_login_start || view.getId() == R.id.iv_oauth_login_google) {
            boolean isShowAgreement = showAgreement(view.getId());
            if (isShowAgreement) {
                return;
            }
        }
        // Reached when the agreement was already accepted; ids other than the three entrances
        // launch nothing there.
        selectCountryActivity(view.getId());
    }

    /**
     * Maps the entrance id to an extra value and starts country selection for result; unknown ids,
     * such as 0, create the intent but start nothing.
     */
    public void selectCountryActivity(int id) {
        Intent intent = new Intent(LoginWelcomeActivity.this, CountryListActivity.class);
        if (id == R.id.btn_create_account) {
            intent.putExtra(COUNTRY_ENTRANCE_ACTIVITY, WELCOME_REGISTER);
            startActivityForResult(intent, REQUEST_COUNTRY);
        } else if (id == R.id.btn_login_start) {

            // Login skips country selection only when at least one agreement flag and the
            // no-first-login flag are stored; note this check is looser than the both-flags check
            // in showAgreement.
            if ((SpUtil.getBoolean(getApplicationContext(), "commit_china_mainland_agreement", false)
                    || SpUtil.getBoolean(getApplicationContext(), "commit_overseas_agreement", false))
                    && SpUtil.getBoolean(getApplicationContext(), "commit_no_first_login_agreement", false)) {

                // Opens login through LoginUtils with a weak reference to this activity instead of
                // starting country selection.
                LoginUtils.OpenLoginActivity(new WeakReference<Activity>(this), "COUNTRY_LIST", null, getApplicationContext());
            } else {
                intent.putExtra(COUNTRY_ENTRANCE_ACTIVITY, WELCOME_OALOGIN);
                startActivityForResult(intent, REQUEST_COUNTRY);
            }
        } else if (id == R.id.iv_oauth_login_google) {
            intent.putExtra(COUNTRY_ENTRANCE_ACTIVITY, WELCOME_AUTOLOGIN);
            startActivityForResult(intent, REQUEST_COUNTRY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests other than REQUEST_COUNTRY fall to the third-party sign-in branch below.
        if (requestCode == REQUEST_COUNTRY) {
            switch (resultCode) {
                // Login is posted to the main thread 300 ms later rather than run inside this
                // callback.
                case RESULTCODE_AUTO:
                    try {
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                LoginBusiness.oauthLogin(LoginWelcomeActivity.this, new ILoginCallback() {
                                    @Override
                                    public void onLoginSuccess() {
                                        // Both outcomes are reported to LoginUtils, the failure
                                        // together with the code and message from the login call.
                                        LoginUtils.registerSuccess(new WeakReference<Activity>(LoginWelcomeActivity.this));
                                    }

                                    @Override
                                    public void onLoginFailed(int code, String message) {
                                        LoginUtils.registerFail(new WeakReference<Activity>(LoginWelcomeActivity.this), code, message);
                                    }
                                });
                            }
                        }, 300);
                    } catch (Exception e) {
                        ILog.e(TAG, e.getMessage());
                    }
                    break;
                // Any other result code from country selection, such as a cancel, does nothing.
                default:
                    break;
            }
        } else {
            try {
            // A missing sign-in result or a result without an account stops before the OAuth
            // service is called.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result == null) {
                return;
            }

            if (result.getSignInAccount() == null) {
                return;
            }
                // The service may be absent, in which case the result is dropped silently.
                OauthService service = OpenAccountSDK.getService(OauthService.class);
                if (service == null) {
                    return;
                }
                // Receives the request code, result code and data unchanged; any exception along
                // this branch is logged, not rethrown.
                service.authorizeCallback(requestCode, resultCode, data);
            } catch (Exception e) {
                ILog.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initEvent.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    private void addDebugView() {

        // Each early return skips the label: finishing or destroyed screen, public edition, the
        // debugtest edition, customized builds with debug switched off, SDK not yet initialized,
        // or a label already added.
        if (isFinishing()) {
            return;
        }

        if (isDestroyed()) {
            return;
        }

        if (EditionUtil.isPublicEdition()) {
            return;
        }

        if (EditionUtil.getEditionDetermine().equalsIgnoreCase("debugtest")) {
            return;
        }

        if (Customize.getInstance().isCustomized()) {
            if (!Customize.getInstance().isEnable(Customize.SWITCH_DEBUG)) {
                return;
            }
        }

        // is_init_sdk is set by the agree callback in showAgreement, so the label is skipped
        // before the user agrees and can appear on a later resume.
        if (!SpUtil.getBoolean(getApplicationContext(), "is_init_sdk", false)) {
            return;
        }

        if (debugView != null) {
            return;
        }

        TextView tv = new TextView(this);
        tv.setText("调试");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.getInstance().toUrl(LoginWelcomeActivity.this, "ilop://func");
            }
        });
        tv.setBackgroundColor(Color.BLUE);
        tv.setTextColor(Color.WHITE);

        int top = 0;
        // From KitKat on, the top margin equals the status bar height so the label clears it;
        // older versions use 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            top = StatusBarUtil.getStatusBarHeight(this);
        } else {
            top = 0;
        }
        tv.setPadding(50, 0, 50, 0);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.LEFT;
        fl.topMargin = top;
        int margingInDp = 40;
        // Left margin of 40 dp in pixels, e.g. 80 px at density 2.0.
        int marging = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margingInDp, getResources().getDisplayMetrics());
        fl.leftMargin = marging;
        // Added on top of the existing content layout rather than into it.
        addContentView(tv, fl);
        // Remembered so later resumes return early.
        debugView = tv;
    }

    //通过反射获取当前进程中的所有 Activity
    public static List<Activity> getActivitiesByApplication(Application application) {
        List<Activity> list = new ArrayList<>();
        try {
            Class applicationClass = Class.forName("android.app.Application");
            // Walks private framework fields: Application.mLoadedApk, then its mActivityThread,
            // then that object's mActivities map of activity records.
            Field mLoadedApkField = applicationClass.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(application);

            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object mActivityThread = mActivityThreadField.get(mLoadedApk);

            Field mActivitiesField = mActivityThread.getClass().getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Object mActivities = mActivitiesField.get(mActivityThread);

            // If the field is not a Map, the list comes back empty rather than null.
            if (mActivities instanceof Map) {
                Map activitiesMap = (Map) mActivities;
                Set entrySet = activitiesMap.entrySet();
                Iterator iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    Object activityClientRecord = entry.getValue();
                    Class activityClientRecordClass = activityClientRecord.getClass();
                    // Every record's activity field is added, in the map's iteration order.
                    Field activityField = activityClientRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityClientRecord);
                    list.add(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflection failure, such as a field missing on this platform version, yields
            // null, so callers must check for null as well as for an empty list.
            list = null;
        }

        return list;
    }
}
