/*
 * Screen where the user enters a six-digit verification code for one of five flows chosen by the
 * "type" intent extra: phone or mail registration, phone or mail password reset, or phone code
 * login. The activity reads the account data from the intent and asks the presenter to send or
 * check codes. The presenter answers through the view callbacks, which open the next screen, open
 * a web double-check page, or end the login. Results from those screens come back through
 * onActivityResult, which either closes this screen with RESULT_OK or repeats the check or send
 * with the double-check fields. The canJump flag is set back to true in onResume and keeps a step
 * from opening its next screen twice.
 */
package com.aliyun.iot.aep.oa.page.setcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.FailureCallback;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.executor.ExecutorService;
import com.alibaba.sdk.android.openaccount.message.MessageUtils;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.trace.AliSDKLogger;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs;
import com.alibaba.sdk.android.openaccount.ui.RequestCode;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;
import com.alibaba.sdk.android.openaccount.ui.model.CheckSmsCodeForRegisterResult;
import com.alibaba.sdk.android.openaccount.ui.model.CheckSmsCodeForResetPasswordResult;
import com.alibaba.sdk.android.openaccount.ui.model.EmailRegisterResult;
import com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult;
import com.alibaba.sdk.android.openaccount.ui.ui.LoginDoubleCheckWebActivity;
import com.alibaba.sdk.android.openaccount.util.ResourceUtils;
import com.alibaba.sdk.android.pluto.annotation.Autowired;
import com.aliyun.iot.aep.Util.KeyboardUtil;
import com.aliyun.iot.aep.oa.page.OARegisterEmailActivity;
import com.aliyun.iot.aep.oa.page.data.MessageEvent;
import com.aliyun.iot.aep.oa.page.dialog.DialogManager;
import com.aliyun.iot.aep.oa.page.dialog.OnDialogClickListener;
import com.aliyun.iot.aep.oa.page.task.CountDownTask;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.aliyun.iot.aep.widget.VerificationAction;
import com.aliyun.iot.aep.widget.VerificationCodeEditText;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.utils.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 邮箱、手机注册
 * 密码找回
 */
public class OASetCodeActivity extends BaseActivity implements View.OnClickListener, OASetCodeContract.OASetCodeView {

    public static final String TAG = "OARegisterActivity";
    public ImageView imageview_account_back;
    public TextView codeTipsTV;
    public VerificationCodeEditText verifieditText;

    public String mobileLocationCode;
    public String mobile;
    public String type;
    public String smsCode;
    public String mail;
    /**
     * Entry tag from the launching intent, passed on unchanged to the password-reset screens.
     */
    public String mEntrance;

    public OASetCodePresenter presenter;
    /**
     * Although annotated for injection, this field is assigned explicitly in onCreate from
     * OpenAccountSDK.getService, so it does not depend on injection having run.
     */
    @Autowired
    public SessionManagerService sessionManagerService;
    /**
     * Cleared when a callback opens another screen or finishes the login, and set back to true in
     * onResume. While it is false, completed input is not checked and the navigating callbacks do
     * nothing.
     */
    public boolean canJump = true;
    public DialogManager dialogManager;
    /**
     * Trust token saved by CheckFailForResetPassword and sent again when the phone reset check is
     * repeated after the web double-check.
     */
    public String smsToken;
    /**
     * Static and shared by every instance. It is passed to the presenter as the applicationKey
     * argument of the code-login calls.
     */
    public static String apiGatewayEndpoint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_sdk_openaccount_setcode);
        dialogManager = new DialogManager(this);
        mEntrance = this.getIntent().getStringExtra("entrance");
        sessionManagerService = OpenAccountSDK.getService(SessionManagerService.class);
        // 初始化View
        initEvent();
        initListener();
        StatusBarUtil.setTranslucentStatus(this);
        presenter = new OASetCodePresenter(this, getApplicationContext());
        mobileLocationCode = getIntent().getStringExtra("mobileLocationCode");
        mobile = getIntent().getStringExtra("mobile");
        type = getIntent().getStringExtra("type");
        mail = getIntent().getStringExtra("mail");
        // Must run after type, mobile and mobileLocationCode are read from the intent, because it
        // passes them to the presenter.
        initSendPhoneSmsCodeForLogin();

    }

    /**
     * 验证码登录时获取验证码
     */
    private void initSendPhoneSmsCodeForLogin() {
        // Only the code-login type requests a code as soon as the screen opens; in this class the
        // other types send a code only when the resend tip is tapped. type.equals throws if the
        // launching intent has no "type" extra.
        if (type.equals("register_login_phone")) {
            presenter.SendPhoneSmsCodeForLogin(getApplicationContext(), mobileLocationCode, mobile, apiGatewayEndpoint);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the user continue after returning from a screen this activity opened, because each
        // navigating callback cleared the flag.
        canJump = true;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // Releases the presenter's resources before the activity is torn down.
        presenter.clear();
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dialogManager.dismissSeekBarDialog();
                    break;
                case 1:
                    if (dialogManager != null) {
                        dialogManager.dismissSeekBarDialog();
                    }
                    //获取Msg
                    CountDownTask.cancelTimer();
                    codeTipsTV.setText(R.string.account_sms_input_code_resend);
                    String errorMessage = (String) msg.obj;
                    if (!TextUtils.isEmpty(errorMessage)) {
                        LinkToast.makeText(AApplication.getInstance(), errorMessage).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void SendFailMailResetPassword(Result<SendEmailResult> result){
        // Opens the web double-check page at clientVerifyData with a callback query parameter
        // added. It returns under NO_CAPTCHA_REQUEST_CODE, and for reset_password_mail
        // onActivityResult then sends the mail again with the returned fields.
        Uri.Builder builder = Uri.parse(result.data.checkCodeResult.clientVerifyData).buildUpon();
        builder.appendQueryParameter("callback", "https://www.alipay.com/webviewbridge");
        //进入二次验证流程
        Intent dcWebIntent = new Intent(this, LoginDoubleCheckWebActivity.class);
        dcWebIntent.putExtra("url", builder.toString());
        dcWebIntent.putExtra("title", result.message);
        dcWebIntent.putExtra("callback", "https://www.alipay.com/webviewbridge");
        startActivityForResult(dcWebIntent, RequestCode.NO_CAPTCHA_REQUEST_CODE);
    }
    @Override
    public void CheckSuccessMailResetPassword(Result<EmailRegisterResult> result) {
        if (canJump) {
            canJump = false;
            Intent intent = new Intent(OASetCodeActivity.this, OpenAccountUIConfigs.EmailResetPasswordLoginFlow.resetPasswordFillActivityClazz);
            // The entered code is passed on under the key "emailToken".
            intent.putExtra("emailToken", smsCode);
            intent.putExtra("email", mail);
            intent.putExtra("entrance", mEntrance);
            // Request code 1, like 2 and 3 below, makes onActivityResult close this screen with
            // RESULT_OK when the started screen returns RESULT_OK.
            startActivityForResult(intent, 1);
        }
    }
    @Override
    public void CheckFailMailResetPassword(Result<EmailRegisterResult> result) {
        if (canJump) {
            canJump = false;
            // Opens the mail registration screen without passing the mail or the code.
            Intent intent = new Intent(OASetCodeActivity.this, OARegisterEmailActivity.class);
            startActivity(intent);
        }

    }
    @Override
    public void JumpMailRegister() {
        if (canJump) {
            canJump = false;
            Intent intent = new Intent(OASetCodeActivity.this, OARegisterEmailActivity.class);
            intent.putExtra("mail", mail);
            intent.putExtra("smsCode", smsCode);
            // Returning from this screen with result -2 under register_mail clears the entered
            // code in onActivityResult.
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void CheckFailForResetPassword(Result<CheckSmsCodeForResetPasswordResult> result) {
        // Kept so the check repeated in onActivityResult after the double-check can send it as
        // "smsToken".
        smsToken = result.data.smsCheckTrustToken;
        CheckSmsCodeForResetPasswordResult checkSmsCodeForResetPasswordResult = result.data;
        Uri.Builder builder = Uri.parse(checkSmsCodeForResetPasswordResult.clientVerifyData).buildUpon();
        builder.appendQueryParameter("callback", "https://www.alipay.com/webviewbridge");
        //进入二次验证流程
        Intent dcWebIntent = new Intent(this, LoginDoubleCheckWebActivity.class);
        dcWebIntent.putExtra("url", builder.toString());
        dcWebIntent.putExtra("title", result.message);
        dcWebIntent.putExtra("callback", "https://www.alipay.com/webviewbridge");
        startActivityForResult(dcWebIntent, RequestCode.NO_CAPTCHA_REQUEST_CODE);
    }

    @Override
    public void CheckSuccessForResetPassword(Result<CheckSmsCodeForResetPasswordResult> result) {
        if (canJump) {
            canJump = false;
            // The reset token comes from the check result, not from the entered code.
            Intent intent = new Intent(OASetCodeActivity.this, OpenAccountUIConfigs.MobileResetPasswordLoginFlow.resetPasswordPasswordActivityClazz);
            String token = result.data.token;
            intent.putExtra("token", token);
            intent.putExtra("loginId", mobile);
            intent.putExtra("entrance", mEntrance);
            startActivityForResult(intent, 3);
        }

    }

    @Override
    public void CheckSmsLoginSuccess(Result<CheckSmsCodeForRegisterResult> result) {
        if (canJump) {
            // Reports success on the UI thread with the current session, then posts a second task
            // that closes the screen through finishWithoutCallback. That order runs onSuccess
            // before the screen closes, and skips the failure report in finish.
            OpenAccountSDK.getService(ExecutorService.class).postUITask(
                    new Runnable() {
                        @Override
                        public void run() {
                            LoginCallback loginCallback = getLoginCallback();
                            if (loginCallback != null) {
                                AliSDKLogger.i("oa", "loginCallback != null");
                                loginCallback.onSuccess(sessionManagerService.getSession());
                            }
                            OpenAccountSDK.getService(ExecutorService.class).postUITask(new Runnable() {
                                @Override
                                public void run() {
                                    finishWithoutCallback();
                                }
                            });
                        }
                    }
            );
        }
        // Cleared whether or not the branch ran, so a repeated success call does nothing until
        // onResume.
        canJump = false;
    }

    @Override
    public void CheckSuccess(Result<CheckSmsCodeForRegisterResult> result) {
        if (canJump) {
            // 如果是手机验证码，校验通过，进入填写密码页面
            Intent intent = new Intent(OASetCodeActivity.this, OpenAccountUIConfigs.MobileRegisterFlow.registerFillPasswordActivityClazz);
            String token = result.data.token;
            intent.putExtra("token", token);
            intent.putExtra("loginId", mobile);
            startActivityForResult(intent, 1);
        }
        canJump = false;
    }

    /**
     * 校验短信验证码成功，关闭滑动验证弹框
     */
    @Override
    public void CheckSmsSuccess() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * 验证码校验失败
     */
    @Override
    public void CheckSmsFail(String message) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    @Override
    public void CheckFail(Result<CheckSmsCodeForRegisterResult> result) {
        // 注册时的二次验证
        Uri.Builder builder = Uri.parse(result.data.clientVerifyData).buildUpon();
        builder.appendQueryParameter("callback", "https://www.alipay.com/webviewbridge");
        //进入二次验证流程
        Intent dcWebIntent = new Intent(this, LoginDoubleCheckWebActivity.class);
        dcWebIntent.putExtra("url", builder.toString());
        dcWebIntent.putExtra("title", result.message);
        dcWebIntent.putExtra("callback", "https://www.alipay.com/webviewbridge");

        // The register double-check uses its own request code, so onActivityResult repeats the
        // check only for register_phone.
        startActivityForResult(dcWebIntent, RequestCode.REGISTER_NO_CAPTCHA_REQUEST_CODE);
    }

    @Override
    public void countDownPhoneRegisterComplete() {
        codeTipsTV.setText(R.string.account_sms_input_code_resend);

    }

    @Override
    public void countDownPhoneRegisterOngoing(int time) {
        // The remaining seconds are formatted into the countdown string resource, which is looked
        // up by name.
        codeTipsTV.setText(String.format(ResourceUtils.getString(this, "ali_sdk_openaccount_text_count_down"), time));
    }

    @Override
    public void ClearCode() {
        verifieditText.setText("");
        verifieditText.requestFocus();
        // Resets the stored code as well, so a later double-check retry does not reuse the
        // rejected code.
        smsCode = "";
    }

    private void initListener() {
        // The slider dialog is shown by the resend tip in the code-login flow. Cancelling it only
        // closes it; a successful slide requests the login code.
        dialogManager.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onCancelClick() {
                dialogManager.dismissDialog();
            }

            @Override
            public void onProgressChangedSuccess() {
                // 获取短信验证码
                presenter.SendPhoneSmsCodeForLogin(getApplicationContext(), mobileLocationCode, mobile, apiGatewayEndpoint);
                // 进度条滑动成功
                dialogManager.setSeekBarDialogSuccessful();
                // Uses the current thread's looper and closes the slider dialog 500 ms after it is
                // marked successful.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogManager.dismissSeekBarDialog();
                    }
                },500);
            }
        });
    }

    private void initEvent() {
        imageview_account_back = (ImageView) findViewById(R.id.imageview_account_back);
        verifieditText = (VerificationCodeEditText) findViewById(R.id.verifi_edit);
        // Listens for a completed code entry and shows the soft keyboard 100 ms after setup, once
        // the field can take focus.
        verifieditText.setCursorVisible(false);
        codeTipsTV = (TextView) findViewById(R.id.tv_code_tips_2);
        imageview_account_back.setOnClickListener(this);
        codeTipsTV.setOnClickListener(this);

        verifieditText.setOnVerificationCodeChangedListener(new VerificationAction.OnVerificationCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onInputCompleted(CharSequence s) {
                // 在onInputCompleted中，校验验证码
                if (canJump) {
                    // Skipped while canJump is false, so input completed after another screen was
                    // opened is not checked until onResume.
                    chechCode();
                }
            }
        });
        //延迟弹出软键盘
        verifieditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showInput(verifieditText, OASetCodeActivity.this);
            }
        }, 100);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard whenever the screen is no longer visible.
        KeyboardUtil.hideInput(this, verifieditText);
    }

    /**
     * 添加监听物理返回键的方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Posts the back event on EventBus before the default key handling runs.
            EventBus.getDefault().post(new MessageEvent(true));
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageview_account_back) {
          EventBus.getDefault().post(new MessageEvent(true));
          // This finish is the override below, so a registered login callback gets a failure
          // report.
          finish();
          return;
        }

        if (v.getId() == R.id.tv_code_tips_2) {
            // 验证码重发
            if (type.equals("register_phone")) {
                // Resends the code in the way that matches the current flow.
                presenter.SendPhoneSmsCode(getApplicationContext(), mobileLocationCode, mobile);
            } else if (type.equals("register_mail")) {
                presenter.SendMailRegisterSmsCode(this, mail);
            } else if (type.equals("reset_password_phone")) {
                presenter.SendPhoneSmsCodeForResetPassword(getApplicationContext(), mobileLocationCode, mobile);
            } else if (type.equals("reset_password_mail")) {
                // The first reset mail is sent without double-check values; onActivityResult sends
                // it again with them.
                presenter.SendMailSmsCodeForResetPassword(getApplicationContext(), null, null, null, mail);
            } else if (type.equals("register_login_phone")) {
                // Code login requires the slider dialog first; the code itself is requested in
                // onProgressChangedSuccess.
                if (dialogManager != null) {
                    KeyboardUtil.hideInput(OASetCodeActivity.this, verifieditText);
                }else {
                    dialogManager = new DialogManager(this);
                }
                dialogManager.showDialog();
                return;
            }
        }

    }

    private void chechCode() {
        // Reads the full input at the time entry completes. Because the field was just completed,
        // this runs on each full entry.
        smsCode = verifieditText.getText().toString();

        if (TextUtils.isEmpty(smsCode)) {
            // 请填写短信验证码
            return;
        }
        // Only exactly six characters go on to a check; for example, "12345" returns without
        // calling the presenter.
        if (smsCode.length() != 6) {
            // 请填写短信验证码
            return;
        }
        Map<String, Object> smsCodeCheckContext = new HashMap<String, Object>();
        // The phone and mail branches require their fields to be non-empty. If a phone type has an
        // empty mobile or location code, no branch matches and nothing is sent.
        if (type.equals("register_phone") && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(mobileLocationCode)) {
            smsCodeCheckContext.put("mobileLocationCode", mobileLocationCode);
            smsCodeCheckContext.put("mobile", mobile);
            presenter.CheckSmsCode(getApplicationContext(), smsCodeCheckContext, smsCode, type);
        } else if (type.equals("register_mail") && !TextUtils.isEmpty(mail)) {
            smsCodeCheckContext.put("mail", mail);
            presenter.CheckSmsCode(getApplicationContext(), smsCodeCheckContext, smsCode, type);
        } else if (type.equals("reset_password_phone") && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(mobileLocationCode)) {
            smsCodeCheckContext.put("mobileLocationCode", mobileLocationCode);
            smsCodeCheckContext.put("mobile", mobile);
            // The first reset check sends an empty smsToken; the retry after the double-check
            // sends the token saved in CheckFailForResetPassword.
            smsCodeCheckContext.put("smsToken", "");
            presenter.CheckSmsCode(getApplicationContext(), smsCodeCheckContext, smsCode, type);
        } else if (type.equals("reset_password_mail") && !TextUtils.isEmpty(mail)) {
            smsCodeCheckContext.put("mail", mail);
            presenter.CheckSmsCode(getApplicationContext(), smsCodeCheckContext, smsCode, type);
        } else if (type.equals("register_login_phone")) {
            // Code login uses the login call rather than CheckSmsCode, and passes the static
            // endpoint as the key.
            presenter.PhoneSmsCodeToLogin(getApplicationContext(),mobileLocationCode,mobile,smsCode,apiGatewayEndpoint);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Defaults that stay empty unless a double-check result supplies values.
        String action = "";
        String cSessionId = "";
        String nocToken = "";
        String sig = "";
        //重置密码成功，销毁两个页面
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            //填写页面
            setResult(Activity.RESULT_OK);
            // Screens started with request codes 1, 2 or 3 that return RESULT_OK close this one
            // with RESULT_OK too. This finish is the override, so it also reports to a registered
            // login callback.
            OASetCodeActivity.this.finish();
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            //发送页面
            setResult(Activity.RESULT_OK);
            OASetCodeActivity.this.finish();
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            //修改成功页面
            setResult(Activity.RESULT_OK);
            OASetCodeActivity.this.finish();
        }
        // A separate chain from the one above, so request codes 1, 2 and 3 also reach the final
        // else branch.
        if (requestCode == RequestCode.NO_CAPTCHA_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // After a successful phone reset double-check with action "nocaptcha", the code
                // check is repeated with cSessionId, nocToken, sig and the saved smsToken.
                if (type.equals("reset_password_phone")) {
                    if (data != null) {
                        action = data.getStringExtra("action");
                        if ("nocaptcha".equals(action)) {
                            cSessionId = data.getStringExtra("cSessionId");
                            nocToken = data.getStringExtra("nocToken");
                            sig = data.getStringExtra("sig");
                            Map<String, Object> smsCodeCheckContext = new HashMap<String, Object>();
                            smsCodeCheckContext.put("mobileLocationCode", mobileLocationCode);
                            smsCodeCheckContext.put("mobile", mobile);
                            smsCodeCheckContext.put("cSessionId", cSessionId);
                            smsCodeCheckContext.put("nocToken", nocToken);
                            smsCodeCheckContext.put("sig", sig);
                            smsCodeCheckContext.put("smsToken", smsToken);
                            presenter.CheckSmsCode(getApplicationContext(), smsCodeCheckContext, smsCode, type);
                        }
                    }
                } else if (type.equals("reset_password_mail")) {
                    // After a mail reset double-check, the reset mail is sent again with the
                    // returned values rather than the code being checked.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        action = data.getStringExtra("action");
                        if ("nocaptcha".equals(action)) {
                            cSessionId = data.getStringExtra("cSessionId");
                            nocToken = data.getStringExtra("nocToken");
                            sig = data.getStringExtra("sig");

                            presenter.SendMailSmsCodeForResetPassword(getApplicationContext(), cSessionId, nocToken, sig, mail);
                        }
                    }
                }
            }
        } else if (requestCode == RequestCode.REGISTER_NO_CAPTCHA_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Register double-check: the phone check is repeated with the returned values and
                // the same entered code.
                if (type.equals("register_phone") && data != null) {
                    action = data.getStringExtra("action");
                    if ("nocaptcha".equals(action)) {
                        cSessionId = data.getStringExtra("cSessionId");
                        nocToken = data.getStringExtra("nocToken");
                        sig = data.getStringExtra("sig");
                        Map<String, Object> smsCodeCheckContext = new HashMap<String, Object>();
                        smsCodeCheckContext.put("mobileLocationCode", mobileLocationCode);
                        smsCodeCheckContext.put("mobile", mobile);
                        smsCodeCheckContext.put("cSessionId", cSessionId);
                        smsCodeCheckContext.put("nocToken", nocToken);
                        smsCodeCheckContext.put("sig", sig);
                        presenter.CheckSmsCode(getApplicationContext(), smsCodeCheckContext, smsCode, type);
                    }
                }
            }
        } else {
            // Reached by any other request code, including 1, 2 and 3. For example, a return from
            // request code 2 with result -2 under register_mail clears the code.
            if (type.equals("register_mail")) {
                //从邮箱注册页面跳转回来，返回值为重新发送验证码，所以需要清空验证码输入框中的内容
                if (resultCode == -2) {
                    ClearCode();
                }
            }
        }


    }

    public LoginCallback getLoginCallback() {
        // Reads the static callback held by the SDK UI service, and returns null when none is
        // registered.
        if (OpenAccountUIServiceImpl._loginCallback != null) {
            return OpenAccountUIServiceImpl._loginCallback;
        }
        return null;
    }

    @Override
    public void finish() {
        // Every normal close, including the back button and the RESULT_OK paths, reports a failure
        // built from message code 10003 to a registered login callback after the screen is
        // finished.
        super.finish();
        FailureCallback loginCallback = getLoginCallback();
        if (loginCallback != null) {
            com.alibaba.sdk.android.openaccount.message.Message message = MessageUtils.createMessage(10003);
            loginCallback.onFailure(message.code, message.message);
        }
    }

    public void finishWithoutCallback() {
        // Closes without notifying the login callback. It is used after a successful code login,
        // which has already reported onSuccess.
        super.finish();
    }

}
