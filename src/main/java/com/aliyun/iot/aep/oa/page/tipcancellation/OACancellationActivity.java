/*
 * Confirms and carries out deletion of the signed-in account for a chosen region. On creation it
 * reads the region code, account and area code sent by the tip page and saves the stored region.
 * It then switches to the chosen region and turns off OA interception; onDestroy puts both back.
 * The user types the password and confirms in a dialog, and LoginTask signs in with that password.
 * Only a successful login or a successful password reset leads to OAUserHelper.unRegisterAccount.
 * On success the page returns result 200 to its caller and posts OAEventCancell so the tip page
 * can sign the user out.
 */
package com.aliyun.iot.aep.oa.page.tipcancellation;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.LoginResult;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.alibaba.sdk.android.openaccount.ui.widget.PasswordInputBox;
import com.aliyun.iot.aep.Util.KeyboardUtil;
import com.aliyun.iot.aep.Util.SoftHideKeyBoardUtil;
import com.aliyun.iot.aep.oa.page.task.LoginTask;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.base.ApiDataCallBack;
import com.aliyun.iot.aep.sdk.framework.region.RegionInfo2;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.event.OAEventCancell;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.utils.OAUserHelper;
import com.aliyun.iot.utils.StatusBarUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for the reset-password link, the next button and the back arrow;
 * onClick routes each tap by view id.
 */
public class OACancellationActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = "OACancellationActivity";
    public TextView mCancellateDesc;
    public PasswordInputBox mPassword;
    public TextView mResetPassword;
    public Button mNext;
    public View mLinePassword;
    public ImageView mAccountBack;
    public LoginTask loginTask;
    /**
     * Phone or account name from the intent; startCancellate refuses to run while it is empty.
     */
    public String mAccount = "";
    /**
     * Area code from the intent. It is put in front of the account for the login unless it is
     * empty or 86, and it goes to the reset flow as LocationCode when not empty.
     */
    public String mAccountCode = "";
    /**
     * Region that was stored before initEvent replaces it, kept so onDestroy can put it back.
     */
    public RegionInfo2 mCurrentRegionInfo;
    /**
     * One of the region codes defined on OATipCancellationActivity, or 0 when the intent carries
     * none; with 0 no region is switched and the prompt names no country.
     */
    public int mCountryCode;

    @Override
    public void onDestroy() {
        // Hides the keyboard that setPasswordViewStyle opened for the password field.
        KeyboardUtil.hideInput(this,mPassword.getEditText());
        super.onDestroy();
        // Restores the region saved in initEvent; when nothing was stored, the region chosen for
        // this page stays current.
        if(mCurrentRegionInfo != null){
            ILog.e(TAG," regionId: " + mCurrentRegionInfo.regionId);
            RegionManager.setRegionInfo(mCurrentRegionInfo);
        }
        // Turns OA interception back on, undoing the false that initEvent sets at its end.
        RegionManager.setInterceptOA(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_sdk_openaccount_cancellation);
        SoftHideKeyBoardUtil.assistActivity(this);
        StatusBarUtil.setTranslucentStatus(this);
        initEvent();
    }

    private void initEvent() {
        // Extras written by OATipCancellationActivity; a missing country code reads as 0 and a
        // missing string as null.
        mCountryCode = getIntent().getIntExtra(OATipCancellationActivity.TIP_CANCELLATE_COUNTRYCODE,0);
        mAccount = getIntent().getStringExtra(OATipCancellationActivity.ACCOUNT_CANCELLATE);
        mAccountCode = getIntent().getStringExtra(OATipCancellationActivity.ACCOUNTCODE_CANCELLATE);

        mCancellateDesc = (TextView) findViewById(R.id.tv_desc);
        mPassword = (PasswordInputBox) findViewById(R.id.password_input_box);
        mResetPassword = (TextView) findViewById(R.id.reset_password);
        mNext = (Button) findViewById(R.id.next);
        mLinePassword = findViewById(R.id.line_password);
        mAccountBack = (ImageView) findViewById(R.id.imageview_account_back);

        mResetPassword.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mAccountBack.setOnClickListener(this);

        String country = "";
        // Saved before any branch below replaces the stored region.
        mCurrentRegionInfo = RegionManager.getStoredRegion();
        // Each overseas branch builds a RegionInfo2 with fixed gateway endpoints and makes it
        // current. For a US code and account 5551234, the label becomes the localized US name
        // followed by -5551234.
        if (OATipCancellationActivity.US_CODE == mCountryCode) {
            country = getResources().getString(R.string.US) + "-" + mAccount;
            RegionInfo2 info = new RegionInfo2();

            info.apiGatewayEndpoint = "us-east-1.api-iot.aliyuncs.com";
            info.oaApiGatewayEndpoint = "living-account.us-east-1.aliyuncs.com";
            info.regionId = "us-east-1";
            info.regionEnglishName="UnitedStates";

            RegionManager.setRegionInfo(info);

        } else if (OATipCancellationActivity.SINGAPORE_CODE == mCountryCode) {
            country = getResources().getString(R.string.Singapore) + "-" + mAccount;

            RegionInfo2 info = new RegionInfo2();
            info.apiGatewayEndpoint = "ap-southeast-1.api-iot.aliyuncs.com";
            info.oaApiGatewayEndpoint = "living-account.ap-southeast-1.aliyuncs.com";
            info.regionId = "ap-southeast-1";
            info.regionEnglishName="Singapore";
            RegionManager.setRegionInfo(info);

        } else if (OATipCancellationActivity.GERMANY_CODE == mCountryCode) {
            country = getResources().getString(R.string.Germany) + "-" + mAccount;

            RegionInfo2 info = new RegionInfo2();
            info.apiGatewayEndpoint = "eu-central-1.api-iot.aliyuncs.com";
            info.oaApiGatewayEndpoint = "living-account.eu-central-1.aliyuncs.com";
            info.regionEnglishName="Germany";
            info.regionId = "eu-central-1";
            RegionManager.setRegionInfo(info);
        } else if (OATipCancellationActivity.CHINA_CODE == mCountryCode) {

            country = getResources().getString(R.string.region_china)  + "-" + mAccount;

            // China is switched asynchronously through RegionManager. A failure is only logged,
            // and the page carries on with whatever region is then in effect.
            RegionManager.setRegionChina(new ApiDataCallBack() {
                @Override
                public void onFail(int i, String s) {
                    ILog.e(TAG, "setRegionChina fail: code" + i + " :message:" + s );
                }

                @Override
                public void onSuccess(Object o) {
                    ILog.e(TAG,"setRegionChina success");
                }
            });
        }

        // Fills the password prompt's format slot with the region-account label, which stays empty
        // for an unknown code.
        String desc = String.format(getResources().getString(R.string.enter_the_Password),country);
        mCancellateDesc.setText(desc);

        setPasswordViewStyle();
        // Stays off for the life of this page; onDestroy turns it back on.
        RegionManager.setInterceptOA(false);
    }

    /**
     * Restyles the SDK password box: hides its left icon, puts the iconfont on the eye button, and
     * sets text colors and sizes. It also wires focus, text and keyboard behavior.
     */
    private void setPasswordViewStyle() {
        View leftIcon = mPassword.findViewById(R.id.left_icon);
        if (leftIcon != null) {
            leftIcon.setVisibility(View.GONE);
        }

        Typeface typeface = Typeface.createFromAsset(this.getAssets(),"ali_sdk_openaccount/iconfont.ttf");

        final Button btnEye = (Button) mPassword.findViewById(R.id.open_eye);
        btnEye.setTypeface(typeface);
        // The eye button starts hidden and is shown only while the field has focus.
        btnEye.setVisibility(View.GONE);
        btnEye.setTextColor(getResources().getColor(R.color.color_custom_account_verify_code_edit_eye));
        btnEye.setTextSize(16);

        EditText edittext = (EditText) mPassword.findViewById(R.id.input);
        if (edittext != null) {
            edittext.setHint(R.string.ali_sdk_openaccount_text_password);
            edittext.setTextSize(16);
            edittext.setTextColor(getResources().getColor(R.color.color_custom_account_input_edit_text));
            edittext.setHintTextColor(getResources().getColor(R.color.color_custom_account_input_edit_hint));

            edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On gaining focus, the clear button comes back only if there is text to
                    // clear; on losing focus, both buttons hide.
                    if (hasFocus) {
                        btnEye.setVisibility(View.VISIBLE);
                        if (mPassword.getInputBoxWithClear().getEditText().getText().toString().length()>0) {
                            mPassword.getInputBoxWithClear().getClearTextView().setVisibility(View.VISIBLE);
                        }
                    }else{
                        btnEye.setVisibility(View.GONE);
                        mPassword.getInputBoxWithClear().getClearTextView().setVisibility(View.GONE);
                    }
                }
            });

        }
        mPassword.getInputBoxWithClear().getClearTextView().setTextColor(getResources().getColor(R.color.color_custom_account_verify_code_edit_eye));
        mPassword.getInputBoxWithClear().getClearTextView().setTextSize(16);

        mPassword.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled while at least one character is typed and disabled again as soon
                // as the field empties.
                if( s.toString().length() > 0){
                    mNext.setEnabled(true);
                }else{
                    mNext.setEnabled(false);
                }

            }
        });
        // Posted 100 ms later instead of called now, so the keyboard request runs after onCreate
        // has returned.
        mPassword.getEditText().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showInput(mPassword.getEditText(),OACancellationActivity.this);
            }
        },100);
    }

    /**
     * Asks the user to confirm the selected region. Only the positive button starts the deletion;
     * the negative one just closes the dialog.
     */
    private void showTips() {
        LinkAlertDialog.Builder builder = new LinkAlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.componenet_alert_dialog_title_tips))
                .setMessage(getResources().getString(R.string.cancellation_selected_country))
                .setPositiveButton(
                        getResources().getString(R.string.component_ok),
                        AApplication.getInstance().getResources().getColor(com.aliyun.iot.ilop.component.R.color.color_custom_action),
                        new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog dialog) {
                                startCancellate();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(
                        getResources().getString(R.string.component_cancel),
                        AApplication.getInstance().getResources().getColor(com.aliyun.iot.ilop.component.R.color.color_custom_action),
                        new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog dialog) {
                                dialog.dismiss();
                            }
                        });

        builder.create().show();
    }

    private void startCancellate() {
        final String pwd = mPassword.getEditText().getText().toString();

        // Returns with no feedback when either value is empty.
        if(TextUtils.isEmpty(pwd) || TextUtils.isEmpty(mAccount)){
            return;
        }

        String account = mAccount;

        // Mainland China numbers (86) are used without the area code prefix
        if(!TextUtils.isEmpty(mAccountCode) && !mAccountCode.equals("86")){
            // For example, code 1 with account 5551234 gives 1-5551234, while code 86 or no code
            // leaves 5551234.
            account = mAccountCode + "-" + mAccount;
        }
        // The login proves the password. The account is removed only from loginSuccess, and
        // forgetPassword hands over to the reset flow instead.
        loginTask = new LoginTask(account, pwd, new WeakReference<Context>(this), new LoginTask.OnLoginListener() {
            @Override
            public void forgetPassword() {
                ALog.e(TAG,"忘记密码");
                forgetAccountPassword();
            }

            @Override
            public void loginFail(Result<LoginResult> result) {
                ALog.e(TAG,"登录失败");

                // A failed login shows the server's message when it has one; otherwise nothing is
                // shown.
                if (result != null && !TextUtils.isEmpty(result.message)) {
                    LinkToast.makeText(AApplication.getInstance(), result.message).setGravity(Gravity.CENTER).show();
                }

            }

            @Override
            public void loginSuccess(String accessToken) {
                ALog.e(TAG,"登录成功");

                unRegisterAccount();
            }
        });
        loginTask.execute();
    }

    /**
     * Removes the current account and reports the outcome; it is reached after a successful login
     * or a successful password reset.
     */
    private void unRegisterAccount() {
        // The loading overlay is shown, and later dismissed, only while the activity is not
        // finishing.
        if (!isFinishing()) {
            LoadingCompact.showLoading(OACancellationActivity.this, AApplication.getInstance().getResources().getColor(R.color.color_custom_action));
        }
        OAUserHelper.unRegisterAccount(new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {
                ILog.e(TAG, "remove_account  failed：" + e.getMessage());
                // UI work goes through the main-thread handler, because views and toasts must be
                // touched on the main thread.
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            LoadingCompact.dismissLoading(OACancellationActivity.this,true);
                        }
                        LinkToast.makeText(OACancellationActivity.this, R.string.failed_log).setGravity(Gravity.CENTER).show();
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, final IoTResponse ioTResponse) {
                // Any response code other than 200 counts as failure and gets the same toast as an
                // exception.
                if (ioTResponse.getCode() != 200) {
                    ILog.e(TAG, "remove_account  failed：" + ioTResponse.getLocalizedMsg());
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                LoadingCompact.dismissLoading(OACancellationActivity.this,true);
                            }
                            LinkToast.makeText(OACancellationActivity.this, R.string.failed_log).setGravity(Gravity.CENTER).show();
                        }
                    });
                } else {
                    ILog.e(TAG, "remove_account  success：");

                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                LoadingCompact.dismissLoading(OACancellationActivity.this,true);
                            }
                            // Uses the application context because this page finishes right after
                            // showing it.
                            LinkToast.makeText(AApplication.getInstance().getApplicationContext(), R.string.please_log_on).setGravity(Gravity.CENTER).show();
                            if(!isFinishing()){
                                // 200 matches OATipCancellationActivity.RESULTCODE, which makes
                                // the tip page finish as well; the OAEventCancell posted next
                                // triggers its sign-out.
                                setResult(200);
                                finish();
                                //发送广播
                                EventBus.getDefault().post(new OAEventCancell());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the SDK reset-password screen for this account; the area code is added as LocationCode
     * only when present.
     */
    private void forgetAccountPassword() {
        Map<String,String> ext = new HashMap<String,String>();
        if(!TextUtils.isEmpty(mAccountCode)){
            ext.put("LocationCode",mAccountCode);
        }
        ext.put("mobile",mAccount);
        ext.put("enable","false");

        // A successful reset counts as proof of ownership and removes the account straight away,
        // with no further login; a failure is only logged.
        OpenAccountSDK.getService(OpenAccountUIService.class).
                showResetPassword(OACancellationActivity.this,
                        ext,
                        OpenAccountUIConfigs.UnifyLoginFlow.resetPasswordActivityClass,
                        new LoginCallback() {
                            @Override
                            public void onSuccess(OpenAccountSession session) {
                                //修改成功
                                unRegisterAccount();
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                //失败
                                ILog.e(TAG, "登录失败 i:" + i + " ::s"+ s);

                            }
                        });
    }

    @Override
    public void onClick(View v) {
        // The reset link starts the password reset, next asks for confirmation before anything is
        // deleted, and the back arrow closes the page.
        if(v.getId() == R.id.reset_password){
            forgetAccountPassword();
        }else if(v.getId() == R.id.next){
            showTips();
        }else if (v.getId() == R.id.imageview_account_back) {
            finish();
        }
    }
}
