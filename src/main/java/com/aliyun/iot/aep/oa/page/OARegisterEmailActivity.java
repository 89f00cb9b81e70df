/*
 * Customizes the SDK email-registration screen, which finishes a registration whose email and code
 * were already collected elsewhere. onCreate fills the email and code fields from the "mail" and
 * "smsCode" extras, hides the code send button, focuses the password field, and installs a shared
 * static registration callback if none is set. useCustomAttrs restyles the SDK input boxes. A tap
 * on sendEmailButton runs RegisterMailTask, which RSA-encrypts the password, calls the
 * "checkEmailTokenRequest" RPC in the background, and turns the result code into a stored session,
 * an activity result or a toast. onDestroy clears the static callback.
 */
package com.aliyun.iot.aep.oa.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.FontAppCompatDelegateImpl;

import com.alibaba.sdk.android.openaccount.ConfigManager;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.LoginSuccessResult;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.model.SessionData;
import com.alibaba.sdk.android.openaccount.task.TaskWithDialog;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs;
import com.alibaba.sdk.android.openaccount.ui.callback.EmailRegisterCallback;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;
import com.alibaba.sdk.android.openaccount.ui.model.EmailRegisterResult;
import com.alibaba.sdk.android.openaccount.ui.ui.EmailRegisterActivity;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.ui.widget.NetworkCheckOnClickListener;
import com.alibaba.sdk.android.openaccount.util.OpenAccountUtils;
import com.alibaba.sdk.android.openaccount.util.ResourceUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;
import com.alibaba.sdk.android.openaccount.util.safe.RSAKey;
import com.alibaba.sdk.android.openaccount.util.safe.Rsa;
import com.aliyun.iot.aep.Util.DensityUtil;
import com.aliyun.iot.aep.Util.KeyboardUtil;
import com.aliyun.iot.aep.Util.SoftHideKeyBoardUtil;
import com.aliyun.iot.aep.oa.OALanguageUtils;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.aliyun.iot.event.OAEventMessage;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.ut.UTUserTrack;
import com.aliyun.iot.utils.LoginUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class OARegisterEmailActivity extends EmailRegisterActivity {

    public static final String TAG = "OARegisterEmailActivity";

    /**
     * Created on the first getDelegate call and reused afterwards, so every caller gets the same
     * delegate instance.
     */
    public FontAppCompatDelegateImpl mDelegate;

    /**
     * Posts to the default EventBus; subscribers tell messages apart only by the type string.
     */
    private void sendOAMessage(String type) {
        OAEventMessage oaEventMessage = new OAEventMessage();
        oaEventMessage.type = type;
        EventBus.getDefault().post(oaEventMessage);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The context is wrapped by OALanguageUtils before super sees it, so resource lookups in
        // this activity go through the wrapped context.
        super.attachBaseContext(OALanguageUtils.attachBaseContext(newBase));
    }

    @NonNull
    @Override
    public AppCompatDelegate getDelegate(){
        if (mDelegate ==null){
            // Built with this activity as both activity and callback, and with no window.
            mDelegate = new FontAppCompatDelegateImpl(this,null,this);
        }
        return mDelegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Written to the shared static config before super.onCreate runs; being static, the value
        // stays set for any later reader.
        OpenAccountUIConfigs.statusBarDarkMode = false;
        super.onCreate(savedInstanceState);
        // These lookups must follow super.onCreate, which sets the layout; each id must be present
        // or findViewById returns null.
        SoftHideKeyBoardUtil.assistActivity(this);
        findViewById(R.id.aliuser_appbar).setVisibility(View.GONE);
        findViewById(R.id.line_password).setSelected(true);
        findViewById(R.id.imageview_account_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The send button is hidden because the code arrives in the intent, although
        // useCustomAttrs still sets its text and size.
        emailCodeInputBox.getSend().setVisibility(View.GONE);

        // Missing extras give null, and setText(null) leaves the field empty.
        String registerEmail = getIntent().getStringExtra("mail");
        String sendEmailCode = getIntent().getStringExtra("smsCode");
        mailInputBox.getEditText().setText(registerEmail);
        emailCodeInputBox.getInputBoxWithClear().getEditText().setText(sendEmailCode);
        // The task starts from the listener's afterCheck hook rather than onClick; each run is a
        // new RegisterMailTask.
        sendEmailButton.setOnClickListener(new NetworkCheckOnClickListener() {
            @Override
            public void afterCheck(View v) {
                new OARegisterEmailActivity.RegisterMailTask(OARegisterEmailActivity.this).execute();
            }
        });

        // Posting with a 100 ms delay makes the keyboard request run after onCreate has returned.
        passwordInputBox.getEditText().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showInput(passwordInputBox.getEditText(),OARegisterEmailActivity.this);
            }
        },100);

        // Installed only when no callback is set, so an existing one is kept; the anonymous class
        // holds this activity until onDestroy clears the field.
        if (OpenAccountUIServiceImpl._emailRegisterCallback == null) {
            OpenAccountUIServiceImpl._emailRegisterCallback = new EmailRegisterCallback() {
                @Override
                public void onFailure(int errorCode, String message) {
                    // Failures are reported through the application context, not this activity.
                    registerFail(getApplicationContext(), errorCode,message);
                }

                @Override
                public void onSuccess(OpenAccountSession session) {
                    ILog.d(TAG,"onLoginSuccess");
                    // The welcome message is posted before registerSuccess routes home and
                    // finishes the activity.
                    sendOAMessage("FISH_WELCOME_ACT");
                    registerSuccess(OARegisterEmailActivity.this);
                }

                @Override
                public void onEmailSent(String s) {

                }
            };
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy, just as onStop hides the keyboard after super.onStop.
        KeyboardUtil.hideInput(this,passwordInputBox);
        // Clearing the static field lets the next instance install its own callback and drops the
        // reference to this activity.
        OpenAccountUIServiceImpl._emailRegisterCallback = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyboardUtil.hideInput(this,passwordInputBox);
    }

    public void registerFail(Context context, int errorCode, String errorMessage) {
        // errorMessage is only logged; every shown failure uses the same localized string.
        ILog.d(TAG,"onLoginFailed: errorCode:"+errorCode+" errorMsg:"+errorMessage);
        if (errorCode == 10003) {
            //不显示任何消息
            return;
        }
        String msg_login_failed = ResourceUtils.getString("account_login_failed");
        // A missing resource string becomes "" so the toast gets non-null text.
        if(msg_login_failed == null){
            msg_login_failed = "";
        }
        LinkToast.makeText(context,msg_login_failed).show();
    }

    /**
     * Records the tracking event, routes home through a weak reference plus the application
     * context, then finishes the activity.
     */
    public void registerSuccess(Activity activity) {
        UTUserTrack.userRegisterAndLogin();

        ResourceUtils.getString("account_login_success");

        LoginUtils.routerToHomeFinnally(new WeakReference<Activity>(activity), AApplication.getInstance().getApplicationContext());
        // finish is skipped when the activity is already finishing.
        if(!activity.isFinishing()){
            activity.finish();
        }
    }

    /**
     * Hides the left icon of the mail, password and code boxes, then restyles the code send
     * button, the password eye button and the password field.
     */
    @Override
    public void useCustomAttrs(Context context, AttributeSet attrs) {

        final View leftIconMail = mailInputBox.findViewById(R.id.left_icon);
        if (leftIconMail != null) {
            leftIconMail.setVisibility(View.GONE);
        }

        final View leftIconPwd = passwordInputBox.findViewById(R.id.left_icon);
        if (leftIconPwd != null) {
            leftIconPwd.setVisibility(View.GONE);
        }

        final View leftIconCode = emailCodeInputBox.findViewById(R.id.left_icon);
        if (leftIconCode != null) {
            leftIconCode.setVisibility(View.GONE);
        }

        // Children are picked by position in the SDK layout; getChildAt returns null when the
        // index is out of range.
        View childOne = emailCodeInputBox.getChildAt(1);
        if (childOne != null) {
            childOne.setVisibility(View.GONE);
        }

        View childTwo = emailCodeInputBox.getChildAt(2);
        // A null childTwo or null layout params throws inside the try and is only printed, so the
        // rest of the styling still runs.
        try {
            ViewGroup.LayoutParams layoutParams;
            layoutParams = childTwo.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            childTwo.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String sendMailCode = ResourceUtils.getString("account_send_email_code");
        emailCodeInputBox.getSend().setText(sendMailCode);
        // The text is set directly and also by resource key, so the box has the key if it resets
        // its own text.
        emailCodeInputBox.setSendText("account_send_email_code");
        emailCodeInputBox.getSend().setMaxLines(2);
        emailCodeInputBox.getSend().setTextSize(12);

        // Max width is 30% of the screen, e.g. 1080 px wide gives 324 px; longer text wraps to at
        // most two lines.
        emailCodeInputBox.getSend().setMaxWidth((int)(getResources().getDisplayMetrics().widthPixels*0.3f));

        // setTextAlignment exists only from API 17 (JELLY_BEAN_MR1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            emailCodeInputBox.getSend().setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
        }
        emailCodeInputBox.getSend().setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "ali_sdk_openaccount/iconfont.ttf");
        // The box must contain a Button with this string id; the result is not null-checked.
        Button openEye = (Button) passwordInputBox.findViewById("open_eye");
        openEye.setTypeface(typeface);
        openEye.setTextSize(16);
        openEye.setTextColor(getResources().getColor(R.color.color_custom_account_verify_code_edit_eye));

        // The cast requires LinearLayout params; a negative right margin of 20 dp, e.g. -60 px at
        // density 3, pulls the next view over the code field.
        LinearLayout.LayoutParams vcodeParams = (LinearLayout.LayoutParams)emailCodeInputBox.getInputBoxWithClear().getLayoutParams();
        vcodeParams.setMargins(0,0,-DensityUtil.dip2px(this,20),0);

        passwordInputBox.getEditText().setHint(R.string.ali_sdk_openaccount_text_password);
        passwordInputBox.getEditText().setTextSize(16);
        passwordInputBox.getEditText().setTextColor(getResources().getColor(R.color.color_custom_account_input_edit_text));
        passwordInputBox.getEditText().setHintTextColor(getResources().getColor(R.color.color_custom_account_input_edit_hint));

        passwordInputBox.getInputBoxWithClear().getClearTextView().setTextColor(getResources().getColor(R.color.color_custom_account_verify_code_edit_eye));

        passwordInputBox.getInputBoxWithClear().getClearTextView().setTextSize(16);
    }

    /**
     * An inner class, so it reads the activity's input boxes and sessionManagerService directly
     * and can set the activity result.
     */
    public class RegisterMailTask extends TaskWithDialog<Void, Void, Result<EmailRegisterResult>> {

        public RegisterMailTask(Activity context) {
            super(context);
        }

        @Override
        public void doWhenException(Throwable e) {

        }

        @Override
        public Result<EmailRegisterResult> asyncExecute(Void... params) {
            // Raw map: the email goes in as the field's Editable, while the other values are
            // Strings.
            HashMap rpcParms = new HashMap<>();

            rpcParms.put("email", mailInputBox.getEditText().getText());
            rpcParms.put("actionType", "sdk_email_activation");

            rpcParms.put("emailToken",emailCodeInputBox.getInputBoxWithClear().getEditTextContent());
            try {
                // A null return for an empty key or any encryption error reaches onPostExecute,
                // which then shows a system error toast.
                String key = RSAKey.getRsaPubkey();
                if(TextUtils.isEmpty(key)){
                    return null;
                }

                // Only the encrypted password goes into the RPC parameters; the plain text is read
                // again later for offline storage.
                String encrypt = Rsa.encrypt(passwordInputBox.getInputBoxWithClear().getEditTextContent(), key);
                rpcParms.put("password", encrypt);

            } catch (Exception e) {
                return null;
            }

            // Runs on the task's background thread; the raw JSON result is turned into a typed
            // Result before returning.
            Result<JSONObject> rpcResult = RpcUtils.invokeWithRiskControlInfo("checkEmailTokenRequest",rpcParms,"emailvalidatetoken");
            return parseJsonResult(rpcResult);
        }


        /**
         * The code and message pass through unchanged; data is filled only when the RPC returned a
         * JSON body.
         */
        public Result<EmailRegisterResult> parseJsonResult(Result<JSONObject> rpcResult) {
            com.alibaba.sdk.android.openaccount.model.Result<EmailRegisterResult> result = null ;

            JSONObject jsonObject = rpcResult.data;
            if (jsonObject == null) {
                result = Result.result(rpcResult.code, rpcResult.message);
            } else {
                EmailRegisterResult emailRegisterResult = parseData(jsonObject);
                result = Result.result(rpcResult.code, rpcResult.message, emailRegisterResult);
            }

            return result;
        }

        /**
         * loginSuccessResult stays null unless the JSON has that key; OpenAccountUtils parses it
         * from the whole object.
         */
        public EmailRegisterResult parseData(JSONObject jsonObject) {
            EmailRegisterResult emailRegisterResult =new EmailRegisterResult();
            if (jsonObject.has("loginSuccessResult")) {
                LoginSuccessResult loginSuccessResult = OpenAccountUtils.parseLoginSuccessResult(jsonObject);
                emailRegisterResult.loginSuccessResult = loginSuccessResult;
            }
            return emailRegisterResult;
        }

        @Override
        public void onPostExecute(Result<EmailRegisterResult> emailRegisterResult) {
            super.onPostExecute(emailRegisterResult);

            // null covers the early returns in asyncExecute.
            if (emailRegisterResult == null) {
                ToastUtils.toastSystemError(context);
            } else {
                switch (emailRegisterResult.code) {
                    // Code 1 with no login result breaks out with no toast, and the activity stays
                    // open.
                    case 1:
                        if (emailRegisterResult.data == null || emailRegisterResult.data.loginSuccessResult == null) {
                            break;
                        }
                        LoginSuccessResult result = emailRegisterResult.data.loginSuccessResult;
                        // The session built from the login result is stored before any callback
                        // reads it back through getSession.
                        SessionData sessionData = OpenAccountUtils.createSessionDataFromLoginSuccessResult(result);
                        Integer scenario = sessionData.scenario;
                        sessionManagerService.updateSession(sessionData);

                        // Stores the email and the password field's typed text only when offline
                        // login is enabled in ConfigManager.
                        if (ConfigManager.getInstance().isSupportOfflineLogin()) {
                            String email = mailInputBox.getEditText().getText().toString();
                            String password = passwordInputBox.getInputBoxWithClear().getEditTextContent();
                            OpenAccountSDK.getSqliteUtil().saveToSqlite(email, password);
                        }


                        // The callback comes from the superclass getter and may be absent.
                        LoginCallback loginCallback = getLoginCallback();
                        if (loginCallback != null) {
                            loginCallback.onSuccess(sessionManagerService.getSession());
                        }

                        // RESULT_OK is set before finishWithoutCancel so the caller receives it.
                        OARegisterEmailActivity.this.setResult(Activity.RESULT_OK);
                        finishWithoutCancel();
                        break;
                    case 25208:
                        // Code 25208 ends the activity with result -2 and no toast.
                        OARegisterEmailActivity.this.setResult(-2);
                        finishWithoutCancel();
                        break;
                    default:
                        // An empty server message falls back to the generic system error toast;
                        // otherwise the message is shown along with its code.
                        if(TextUtils.isEmpty(emailRegisterResult.message)){
                            ToastUtils.toastSystemError(context);
                        }else {
                            ToastUtils.toast(context,emailRegisterResult.message,emailRegisterResult.code);
                        }
                        break;
                }
            }

        }
    }

}
