/*
 * Runs the email reset-password screen by extending the account SDK's email reset page. onCreate
 * reads the "entrance" extra to pick login or in-app mode and hides or restyles inherited widgets.
 * The send button runs SendCodeTask to mail a code. A 26053 result opens a slider check page,
 * whose result comes back through onActivityResult and reruns the task with captcha values; a
 * success opens OASetCodeActivity with request code 1. A RESULT_OK on request 1 hands the session
 * to the login callback and closes the page. EventBus messages tie it to the phone reset page: a
 * normal close posts FISH_PHONE_ACT, and a FISH_EMAIL_ACT message closes this page without
 * posting.
 */
package com.aliyun.iot.aep.oa.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.FontAppCompatDelegateImpl;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.FailureCallback;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.CheckCodeResult;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.task.TaskWithDialog;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.alibaba.sdk.android.openaccount.ui.RequestCode;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;
import com.alibaba.sdk.android.openaccount.ui.model.EmailRegisterResult;
import com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult;
import com.alibaba.sdk.android.openaccount.ui.task.TaskWithToastMessage;
import com.alibaba.sdk.android.openaccount.ui.ui.EmailResetPasswordActivity;
import com.alibaba.sdk.android.openaccount.ui.ui.LoginDoubleCheckWebActivity;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.ui.widget.NetworkCheckOnClickListener;
import com.alibaba.sdk.android.openaccount.util.OpenAccountUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;
import com.aliyun.iot.aep.Util.DensityUtil;
import com.aliyun.iot.aep.Util.KeyboardUtil;
import com.aliyun.iot.aep.Util.SoftHideKeyBoardUtil;
import com.aliyun.iot.aep.oa.OALanguageUtils;
import com.aliyun.iot.aep.oa.page.setcode.OASetCodeActivity;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.aliyun.iot.event.OAEventMessage;
import com.aliyun.iot.ilop.ILog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码页面
 */
public class OAResetMailPasswordActivity extends EmailResetPasswordActivity {

    /**
     * Log tag: the class's simple name with an "OA-" prefix.
     */
    public static final String TAG = "OA-" + OAResetMailPasswordActivity.class.getSimpleName();


    /**
     * Values of the "entrance" extra. Only "app", compared ignoring case, switches on in-app mode;
     * any other value keeps the login layout.
     */
    public static final String ENTRANCE_LOGIN = "login";
    public static final String ENTRANCE_APP = "app";

    public TextView tvResetChenge;
    /**
     * Defaults to login, so a missing extra or a failure reading the intent still gives the full
     * login layout.
     */
    public String mEntrance = ENTRANCE_LOGIN;
    public TextView sendCodeTV;
    /**
     * Created lazily by getDelegate and reused after that.
     */
    public FontAppCompatDelegateImpl mDelegate;
    /**
     * Stays true unless a FISH_EMAIL_ACT event closes the page. finish posts FISH_PHONE_ACT only
     * while it is true, so a close caused by that event posts nothing.
     */
    public boolean isBack = true;//用来判断是否是按返回键关闭

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reset on every creation, before the parent's onCreate runs.
        OpenAccountUIConfigs.statusBarDarkMode = false;
        try {
            // Read before super.onCreate, so mEntrance is already set when inherited setup runs.
            mEntrance = getIntent().getStringExtra("entrance");
            if (mEntrance == null) {
                mEntrance = ENTRANCE_LOGIN;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mEntrance = ENTRANCE_LOGIN;
        }
        // The parent builds the inherited layout here, and the findViewById calls below depend on
        // it.
        super.onCreate(savedInstanceState);
        SoftHideKeyBoardUtil.assistActivity(this);


        // The inherited app bar is hidden; imageview_account_back handles back navigation instead.
        findViewById(R.id.aliuser_appbar).setVisibility(View.GONE);
        //默认选中邮箱一栏
        findViewById(R.id.line_mail).setSelected(true);

        findViewById(R.id.imageview_account_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OAResetMailPasswordActivity.this.finish();
            }
        });


        //发送验证码
        sendCodeTV = (TextView) findViewById(R.id.send_code);
        // An empty or whitespace-only email does nothing. The first send passes no captcha values,
        // so the request carries no captcha keys.
        sendCodeTV.setOnClickListener(new NetworkCheckOnClickListener() {
            @Override
            public void afterCheck(View v) {
                if (TextUtils.isEmpty(mailInputBox.getEditTextContent().trim())) {
                    return;
                }

                new SendCodeTask(OAResetMailPasswordActivity.this, null, null, null).execute();
            }
        });

        mailInputBox.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled whenever the box holds any text, including only spaces.
                // The click handler trims the text and ignores such input.
                if (TextUtils.isEmpty(s.toString())) {
                    sendCodeTV.setEnabled(false);
                } else {
                    sendCodeTV.setEnabled(true);
                }
            }
        });


        //延迟一下弹起软键盘
        mailInputBox.getEditText().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms after being posted and asks for the soft keyboard on the email
                // field.
                KeyboardUtil.showInput(mailInputBox.getEditText(), OAResetMailPasswordActivity.this);
            }
        }, 100);

        mailInputBox.getEditText().getPaint().setFakeBoldText(true);
        mailInputBox.getClearTextView().setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        // In app mode the phone-reset link is hidden. Otherwise tapping it posts FISH_PHONE_ACT
        // and then opens the phone reset flow.
        tvResetChenge = (TextView) findViewById(R.id.tv_reset_chenge);
        //区分从哪个页面进入，从app进入时隐藏手机修改密码入口
        if (ENTRANCE_APP.equalsIgnoreCase(mEntrance)) {
            tvResetChenge.setVisibility(View.GONE);
        } else {
            tvResetChenge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posted before the phone page opens. Receivers registered on the default
                    // EventBus get this message.
                    sendFishPhoneActMessage();
                    showResetPhonePassword(v);//跳到手机修改密码
                }
            });
        }
        //接收关闭页面的事件
        EventBus.getDefault().register(this, "oaMessageEvent", OAEventMessage.class);

    }


    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard whenever the page leaves the screen, including while a child page is
        // on top.
        KeyboardUtil.hideInput(this, mailInputBox);
    }


    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the watcher is in place. A prefilled address fires
        // afterTextChanged and enables the send button.
        try {
            //设置默认的邮箱地址
            String mailID = getIntent().getStringExtra("mail_id");
            if (!TextUtils.isEmpty(mailID)) {
                mailInputBox.getEditText().setText(mailID.trim());
            }
            //从app进入时邮箱不可编辑
            if (ENTRANCE_APP.equalsIgnoreCase(mEntrance)) {
                // In app mode the email cannot be edited: the field is disabled and unfocusable,
                // the clear button is hidden, and the title becomes the change-password text.
                mailInputBox.getEditText().setEnabled(false);
                mailInputBox.getClearTextView().setVisibility(View.GONE);
                mailInputBox.getEditText().setFocusable(false);

                TextView tvResetPasswordMail = (TextView) findViewById(R.id.tv_reset_password_mail);
                if (null != tvResetPasswordMail) {
                    tvResetPasswordMail.setText(R.string.account_change_password);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void useCustomAttrs(Context context, AttributeSet attrs) {
        // Ignores the attributes and uses this hook only to restyle the inherited input boxes.
        upDateUI();
    }

    private void upDateUI() {

        //隐藏输入框右的按钮，并且去掉相同大小的边
        Button send = (Button) checkCodeInputBox.findViewById(R.id.send);
        send.setVisibility(View.GONE);
        try {
            // Relies on the inherited box's child order. If the child or its params are missing,
            // the exception is only logged and the width stays as it was.
            View inputBox = checkCodeInputBox.getChildAt(2);
            ViewGroup.LayoutParams inputBoxLp = inputBox.getLayoutParams();
            inputBoxLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            inputBox.setLayoutParams(inputBoxLp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hides the child at index 1 with no guard. Unlike the index-2 step, a missing child here
        // throws.
        checkCodeInputBox.getChildAt(1).setVisibility(View.GONE);
        checkCodeInputBox.findViewById(R.id.left_icon).setVisibility(View.GONE);

        mailInputBox.getLeftIcon().setVisibility(View.GONE);
        mailInputBox.getEditText().setHint(R.string.ali_sdk_openaccount_text_mail);

        mailInputBox.getEditText().setTextSize(16.0F);
        mailInputBox.getEditText().setTextColor(getResources().getColor(R.color.color_custom_account_input_edit_text));
        mailInputBox.getEditText().setHintTextColor(getResources().getColor(R.color.color_custom_account_input_edit_hint));

        mailInputBox.getClearTextView().setTextSize(16.0F);
        mailInputBox.getClearTextView().setTextColor(getResources().getColor(R.color.color_custom_account_verify_code_edit_eye));


        LinearLayout.LayoutParams inputBoxWithClearLp = (LinearLayout.LayoutParams)
                checkCodeInputBox.getInputBoxWithClear().getLayoutParams();
        // A negative right margin of 20 dp, converted to pixels, stretches the code input past its
        // parent's right edge to use the space the hidden send button left.
        inputBoxWithClearLp.setMargins(0, 0, -DensityUtil.dip2px(this, 20), 0);


    }


    @Override
    public void onDestroy() {
        // Pairs with the EventBus registration in onCreate, so no more events reach a destroyed
        // page.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 登陆返回结果
     */
    public LoginCallback getPhoneLoginCallback() {
        // Returns the callback held statically by the UI service, or null when none has been set.
        LoginCallback loginCallback = OpenAccountUIServiceImpl._loginCallback;
        if (loginCallback == null) {
            return null;
        }
        return loginCallback;
    }

    /**
     * The phone reset page presumably listens for this type, mirroring how this page handles
     * FISH_EMAIL_ACT.
     */
    private void sendFishPhoneActMessage() {
        OAEventMessage message = new OAEventMessage();
        message.type = "FISH_PHONE_ACT";
        EventBus.getDefault().post(message);
    }


    /**
     * 手机号修改密码
     */
    public void showResetPhonePassword(View view) {
        OpenAccountUIService openAccountUIService = OpenAccountSDK.getService(OpenAccountUIService.class);
        // Opens the activity class configured in UnifyLoginFlow and passes it the wrapper callback
        // below.
        openAccountUIService.showResetPassword(OAResetMailPasswordActivity.this, OpenAccountUIConfigs.UnifyLoginFlow.resetPasswordActivityClass, getResetPasswordLoginCallback());
    }

    public LoginCallback getResetPasswordLoginCallback() {
        // Forwards results to the shared login callback when one exists. A success also closes
        // this page through finishWithoutCallback, while a failure leaves it open.
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onFailure(int code, String message) {
                FailureCallback cb = getPhoneLoginCallback();
                ILog.d(TAG, "onFailure");
                if (null != cb) {
                    ILog.d(TAG, "do onFailure code:" + code + "message:" + message);
                    cb.onFailure(code, message);
                }
            }

            @Override
            public void onSuccess(OpenAccountSession session) {
                LoginCallback callback = getPhoneLoginCallback();
                ILog.d(TAG, "onSuccess");
                if (null != callback) {
                    ILog.d(TAG, "do onSuccess");
                    callback.onSuccess(session);
                }
                finishWithoutCallback();
            }
        };
        return callback;
    }


    /**
     * EventBus calls this by the method name registered in onCreate. Any type other than
     * FISH_EMAIL_ACT is ignored, and isBack is cleared before finish so no FISH_PHONE_ACT is
     * posted back.
     */
    public void oaMessageEvent(OAEventMessage message) {
        if (message.type.equals("FISH_EMAIL_ACT")) {
            ILog.d(TAG, "oaMessageEvent_FISH_EMAIL_ACT");
            isBack = false;
            finish();
        }
    }


    /**
     * An inner class, so it reads the email from the enclosing page's mailInputBox when it runs.
     */
    @SuppressLint("StaticFieldLeak")
    public class SendCodeTask extends TaskWithToastMessage<SendEmailResult> {

        /**
         * These three stay null on the first send and carry the slider check's output when the
         * send is retried.
         */
        public String captchaSessionId;
        public String captchaToken;
        public String captchaSig;

        public SendCodeTask(Activity context, String captchaSessionId, String captchaToken, String captchaSig) {
            super(context);
            this.captchaSessionId = captchaSessionId;
            this.captchaToken = captchaToken;
            this.captchaSig = captchaSig;
        }

        @Override
        public boolean toastMessageRequired(Result<SendEmailResult> result) {
            // Turns off the automatic toast for 26053, because doFailAfterToast handles that code
            // by opening the slider check.
            return result.code != 26053;//邮箱滑动验证
        }

        @Override
        public void doSuccessAfterToast(Result<SendEmailResult> result) {
            //进入输入验证码页面

            KeyboardUtil.hideInput(OAResetMailPasswordActivity.this,mailInputBox);
            // Opens the code page 100 ms after hiding the keyboard, with request code 1, so a
            // reset success comes back to onActivityResult.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent intent = new Intent(OAResetMailPasswordActivity.this, OASetCodeActivity.class);
                    intent.putExtra("type", "reset_password_mail");
                    intent.putExtra("mail", mailInputBox.getEditText().getText().toString().trim());
                    intent.putExtra("entrance",mEntrance);
                    OAResetMailPasswordActivity.this.startActivityForResult(intent, 1);


                }
            }, 100);


        }

        @Override
        public void doFailAfterToast(Result<SendEmailResult> result) {
            // Opens the slider check only when code 26053 comes with checkCodeResult data. Any
            // other case falls through to the toast logic below.
            if (result.code == 26053) {
                SendEmailResult data = result.data;
                if (data != null) {
                    CheckCodeResult checkCodeResult = data.checkCodeResult;
                    if (checkCodeResult != null) {
                        // Adds a callback query parameter to the verification URL and passes the
                        // same value as an extra.
                        Uri.Builder builder = Uri.parse(checkCodeResult.clientVerifyData).buildUpon();
                        builder.appendQueryParameter("callback", "https://www.alipay.com/webviewbridge");

                        //风控滑动验证
                        Intent intent = new Intent(OAResetMailPasswordActivity.this, LoginDoubleCheckWebActivity.class);
                        intent.putExtra("url", builder.toString());
                        intent.putExtra("title", result.message);
                        intent.putExtra("callback", "https://www.alipay.com/webviewbridge");

                        OAResetMailPasswordActivity.this.startActivityForResult(intent,
                                RequestCode.NO_CAPTCHA_REQUEST_CODE);
                        return;
                    }
                }
            }
            // Shows the message here only when toastMessageRequired is false, i.e. code 26053 with
            // no check data. For example, code 26053 with null data gets a toast here, while any
            // other code gets nothing here. An empty message shows the generic system error.
            if (!TextUtils.isEmpty(result.message)) {
                if (!toastMessageRequired(result)) {
                    ToastUtils.toast(OAResetMailPasswordActivity.this, result.message, result.code);
                }
            } else {
                ToastUtils.toastSystemError(OAResetMailPasswordActivity.this);
            }

        }

        @Override
        public Result<SendEmailResult> asyncExecute(Void... params) {
            // Always sends the trimmed email and the reset action type. Each captcha key is added
            // only when its value is non-empty.
            Map<String, Object> request = new HashMap<String, Object>();
            request.put("email", mailInputBox.getEditText().getText().toString().trim());
            request.put("actionType", "sdk_email_reset_password");

            if (!TextUtils.isEmpty(captchaSig)) {
                request.put("sig", captchaSig);
            }
            if (!TextUtils.isEmpty(captchaToken)) {
                request.put("nctoken", captchaToken);
            }
            if (!TextUtils.isEmpty(captchaSessionId)) {
                request.put("csessionid", captchaSessionId);
            }

            // The risk-control RPC result is turned into a typed Result by the inherited
            // parseJsonResult, which calls parseData below.
            return parseJsonResult(RpcUtils.invokeWithRiskControlInfo("sendEmailTokenRequest",
                    request, "emailsendtoken"));
        }

        @Override
        public SendEmailResult parseData(JSONObject dataJsonObject) {
            SendEmailResult result = new SendEmailResult();
            // optString returns an empty string for missing keys, so these fields are never null.
            result.email = dataJsonObject.optString("email");

            result.emailToken = dataJsonObject.optString("emailToken");

            JSONObject checkCodeResultJsonObject = dataJsonObject
                    .optJSONObject("checkCodeResult");

            if (checkCodeResultJsonObject != null) {
                CheckCodeResult checkCodeResult = new CheckCodeResult();
                checkCodeResult.clientVerifyData = checkCodeResultJsonObject
                        .optString("clientVerifyData");
                checkCodeResult.checkCodeId = checkCodeResultJsonObject
                        .optString("checkCodeId");
                checkCodeResult.checkCodeUrl = checkCodeResultJsonObject
                        .optString("checkCodeUrl");
                result.checkCodeResult = checkCodeResult;
            }
            return result;
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the slider page with action "nocaptcha" reruns SendCodeTask with the
        // returned session id, token and sig. Any other slider result is ignored.
        if (requestCode == RequestCode.NO_CAPTCHA_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && "nocaptcha".equals(data.getStringExtra("action"))) {
                    String csessionid = data.getStringExtra("cSessionId");
                    String token = data.getStringExtra("nocToken");
                    String sig = data.getStringExtra("sig");
                    new SendCodeTask(this, csessionid, token, sig).execute();
                }
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {//修改密码成功后的回调
            // Request 1 with RESULT_OK, from the code page or the fill page, gives the current
            // session to the login callback and closes without the parent's callback. Every other
            // request goes to the parent.
            LoginCallback callback = getLoginCallback();
            if (null != callback) {
                callback.onSuccess(sessionManagerService.getSession());
            }
            finishWithoutCallback();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void goVerifyEmailCode() {
        // Inherited hook that verifies the code typed into the inherited code box.
        new CheckEmailTask(this).execute();//校验邮箱验证码
    }

    @SuppressLint("StaticFieldLeak")
    public class CheckEmailTask extends TaskWithDialog<Void, Void, Result<EmailRegisterResult>> {

        public CheckEmailTask(Activity context) {
            super(context);
        }

        @Override
        public void onPostExecute(Result<EmailRegisterResult> result) {
            super.onPostExecute(result);
            // A null result shows the generic system error.
            if (result == null) {
                ToastUtils.toastSystemError(context);
            } else if (result.code == 1) {//邮箱验证码
                // Code 1 opens the configured fill page with the typed code as emailToken, using
                // request code 1 so a success lands in onActivityResult.
                Intent intent = new Intent(OAResetMailPasswordActivity.this,
                        OpenAccountUIConfigs.EmailResetPasswordLoginFlow.resetPasswordFillActivityClazz);
                intent.putExtra("emailToken", checkCodeInputBox.getInputBoxWithClear().getEditTextContent());//验证码
                intent.putExtra("email", mailInputBox.getEditText().getText().toString().trim());
                intent.putExtra("entrance", mEntrance);
                startActivityForResult(intent, 1);
            } else if (result.code == 25122) {
                // Code 25122 opens the email registration page without waiting for a result.
                Intent intent = new Intent(OAResetMailPasswordActivity.this, OARegisterEmailActivity.class);
                startActivity(intent);
            } else {
                if (TextUtils.isEmpty(result.message)) {
                    ToastUtils.toastSystemError(context);
                } else {
                    ToastUtils.toast(context, result.message, result.code);
                }
            }
        }

        @Override
        public void doWhenException(Throwable throwable) {

        }

        @Override
        public Result<EmailRegisterResult> asyncExecute(Void... params) {
            Map<String, Object> request = new HashMap<String, Object>();
            request.put("email", mailInputBox.getEditText().getText().toString().trim());
            // Uses the activation action type together with the typed code, unlike the reset
            // action type SendCodeTask sends.
            request.put("actionType", "sdk_email_activation");
            request.put("emailToken", checkCodeInputBox.getInputBoxWithClear().getEditTextContent());

            return parseJsonResult(RpcUtils.invokeWithRiskControlInfo("checkEmailTokenRequest",
                    request, "emailvalidatetoken"));

        }

        /**
         * When data is null this returns an empty EmailRegisterResult, so onPostExecute always
         * receives a data object while the code and message are kept.
         */
        public Result<EmailRegisterResult> parseJsonResult(Result<JSONObject> jsonResult) {
            JSONObject data = jsonResult.data;
            return data == null
                    ? Result.result(jsonResult.code, jsonResult.message, new EmailRegisterResult())
                    : Result.result(jsonResult.code, jsonResult.message, getEmailRegisterResult(data));
        }

        public EmailRegisterResult getEmailRegisterResult(JSONObject jsonObject) {
            EmailRegisterResult result = new EmailRegisterResult();
            // Parses the login result from the whole object, and only when the loginSuccessResult
            // key is present.
            if (jsonObject.has("loginSuccessResult")) {
                result.loginSuccessResult = OpenAccountUtils.parseLoginSuccessResult(jsonObject);
            }
            return result;
        }
    }


    @Override
    public void finish() {
        // A normal close posts FISH_PHONE_ACT. A close triggered by FISH_EMAIL_ACT skips posting
        // because isBack was cleared.
        if (isBack) {
            sendFishPhoneActMessage();
        }
        super.finish();
    }

    @Override
    @NonNull
    public AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            // Built once on first call, passing this activity as both the context and the
            // callback, and reused after that.
            mDelegate = new FontAppCompatDelegateImpl(this, null, this);
        }
        return mDelegate;
    }

    @Override
    public void attachBaseContext(Context base) {
        // The base context is first passed through OALanguageUtils, and the context it returns is
        // the one attached.
        super.attachBaseContext(OALanguageUtils.attachBaseContext(base));
    }


    /**
     * 取消透明状态栏
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @SuppressLint("InlinedApi")
    private void unTranparent() {
        // Clears the translucent status bar, translucent navigation bar and system-bar-background
        // flags in a single call.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        );
    }
}
