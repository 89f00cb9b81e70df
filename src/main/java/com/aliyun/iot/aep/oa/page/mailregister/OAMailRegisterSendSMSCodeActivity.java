/*
 * Lets the user enter an email address and request a registration code by mail through the
 * presenter, which answers through SendCodeSuccess or SendCodeFail. On success the keyboard is
 * hidden and OASetCodeActivity opens with the address. When that screen returns RESULT_OK, this
 * screen passes RESULT_OK on and closes. On failure, the server's verify URL opens in a web check
 * page. An EventBus subscription, made in initEvent and dropped in onDestroy, links this screen
 * with others through OAEventMessage types, and the isBack flag decides whether closing posts
 * FISH_PHONE_ACT.
 */
package com.aliyun.iot.aep.oa.page.mailregister;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.RequestCode;
import com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult;
import com.alibaba.sdk.android.openaccount.ui.ui.LoginDoubleCheckWebActivity;
import com.alibaba.sdk.android.openaccount.ui.widget.InputBoxWithClear;
import com.alibaba.sdk.android.openaccount.util.ResourceUtils;
import com.aliyun.iot.aep.Util.KeyboardUtil;
import com.aliyun.iot.aep.Util.SoftHideKeyBoardUtil;
import com.aliyun.iot.aep.oa.page.setcode.OASetCodeActivity;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.aliyun.iot.event.OAEventMessage;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.ut.UTUserTrack;
import com.aliyun.iot.utils.LoginUtils;
import com.aliyun.iot.utils.StatusBarUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class OAMailRegisterSendSMSCodeActivity extends BaseActivity implements OAMailRegisterSendSMSCodeContract.OAMailRegisterSendSMSCodeView, View.OnClickListener {

    public static final String TAG = "OAMailRegisterSendSMSCodeActivity";
    /**
     * Created in initEvent with this activity as its view, so it is null until onCreate has run;
     * the send button click goes through it.
     */
    public OAMailRegisterSendSMSCodePresenter presenter;
    public InputBoxWithClear mailInputBox;
    public TextView sendMessage;

    /**
     * Cleared only when a FISH_EMAIL_ACT event closes the screen, so finish then skips posting
     * FISH_PHONE_ACT; every other close posts it.
     */
    public boolean isBack = true;

    /**
     * Resolves the phone registration activity by class name and opens it through
     * LoginBusiness.showRegister. On success the callback posts FISH_WELCOME_ACT and goes home via
     * registerSuccess with this activity; on failure it shows a toast via registerFail. If the
     * class cannot be found, only the stack trace is printed and nothing opens.
     */
    private void gotoPhoneReg() {
        try {
            Class aClass = Class.forName("com.aliyun.iot.aep.oa.page.OARegisterActivity");
            LoginBusiness.showRegister(AApplication.getInstance(), aClass, new ILoginCallback() {
                @Override
                public void onLoginSuccess() {
                    ILog.d(TAG, "onLoginSuccess");
                    sendOAMessage("FISH_WELCOME_ACT");
                    registerSuccess(OAMailRegisterSendSMSCodeActivity.this);
                }

                @Override
                public void onLoginFailed(int i, String s) {
                    registerFail(getApplicationContext(), i, s);
                }
            });
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_sdk_openaccount_mail_register_send_smscode);
        SoftHideKeyBoardUtil.assistActivity(this);
        // initEvent looks up views from the layout, so it has to run after setContentView.
        initEvent();
        StatusBarUtil.setTranslucentStatus(this);
    }

    private void initEvent() {
        ImageView returnImageView = (ImageView) findViewById(R.id.imageview_account_back);
        mailInputBox = (InputBoxWithClear) findViewById(R.id.mail_input_box);
        sendMessage = (TextView) findViewById(R.id.send_message);
        returnImageView.setOnClickListener(this);
        sendMessage.setOnClickListener(this);
        presenter = new OAMailRegisterSendSMSCodePresenter(this);
        mailInputBox.getEditText().setHint(R.string.ali_sdk_openaccount_text_mail);
        mailInputBox.getEditText().setTextSize(16);
        mailInputBox.getLeftIcon().setVisibility(View.GONE);
        mailInputBox.getClearTextView().setTextSize(16);
        mailInputBox.getClearTextView().setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mailInputBox.getEditText().getPaint().setFakeBoldText(true);

        mailInputBox.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Enables the send button only while the box holds at least one character;
            // whitespace-only text still enables it, although the click trims that to an empty
            // address before sending.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    sendMessage.setEnabled(true);
                } else {
                    sendMessage.setEnabled(false);
                }
            }
        });

        // Opens the keyboard 100 ms later through the edit text's message queue instead of
        // directly during onCreate.
        mailInputBox.getEditText().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showInput(mailInputBox.getEditText(), OAMailRegisterSendSMSCodeActivity.this);
            }
        }, 100);

        tvRegisterChenge = (TextView) findViewById(R.id.tv_register_chenge);
        // Announces the switch with FISH_PHONE_ACT, then opens phone registration.
        tvRegisterChenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOAMessage("FISH_PHONE_ACT");
                gotoPhoneReg();
            }
        });
        // Routes OAEventMessage posts to oaMessageEvent; the matching unregister is in onDestroy,
        // so events keep arriving while the screen is stopped.
        EventBus.getDefault().register(this, "oaMessageEvent", OAEventMessage.class);

    }
    public TextView tvRegisterChenge;

    /**
     * Posts to the default EventBus. This activity also receives its own posts, but oaMessageEvent
     * ignores every type except FISH_EMAIL_ACT.
     */
    private void sendOAMessage(String type){
        OAEventMessage message = new OAEventMessage();
        message.type = type;
        EventBus.getDefault().post(message);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imageview_account_back) {
            finish();
        } else if (view.getId() == R.id.send_message) {
            presenter.SendSMSCodeMail(this, mailInputBox.getEditText().getText().toString().trim());
        }
    }

    @Override
    public void SendCodeFail(Result<SendEmailResult> result) {
        // Builds the captcha page URL from the failure's clientVerifyData and appends a callback
        // query parameter. The same value also goes in the callback extra, and result.message
        // becomes the page title. The page is started under NO_CAPTCHA_REQUEST_CODE, which
        // onActivityResult here does not check.
        Uri.Builder builder = Uri.parse(result.data.checkCodeResult.clientVerifyData).buildUpon();
        builder.appendQueryParameter("callback", "https://www.alipay.com/webviewbridge"); //添加callback
        Intent intent = new Intent(this, LoginDoubleCheckWebActivity.class);
        intent.putExtra("url", builder.toString());
        intent.putExtra("title", result.message);
        intent.putExtra("callback", "https://www.alipay.com/webviewbridge");
        startActivityForResult(intent, RequestCode.NO_CAPTCHA_REQUEST_CODE);

    }

    @Override
    public void SendCodeSuccess() {
        KeyboardUtil.hideInput(this, mailInputBox);
        // Waits 100 ms after hiding the keyboard before opening the code entry screen, and rereads
        // and trims the address at that moment. Request code 2 links that screen's result to
        // onActivityResult.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(OAMailRegisterSendSMSCodeActivity.this, OASetCodeActivity.class);
                intent.putExtra("type", "register_mail");
                intent.putExtra("mail", mailInputBox.getEditText().getText().toString().trim());
                startActivityForResult(intent, 2);
            }
        }, 100);
    }

    /**
     * Every close goes through here, including the back icon, onActivityResult and the event
     * handler.
     */
    @Override
    public void finish() {
        if(isBack) {
            sendOAMessage("FISH_PHONE_ACT");
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called by EventBus for each OAEventMessage. FISH_EMAIL_ACT clears isBack before finishing,
     * so this close does not post FISH_PHONE_ACT.
     */
    public void oaMessageEvent(OAEventMessage message) {
        if (message.type.equals("FISH_EMAIL_ACT")) {
            ILog.d(TAG, "oaMessageEvent_FISH_EMAIL_ACT");
            isBack = false;
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the code screen opened with request code 2 is passed on; if that
        // screen is cancelled, this one stays open.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard whenever the screen stops, for example when the code screen or the
        // web check covers it.
        KeyboardUtil.hideInput(this, mailInputBox);
    }

    /**
     * Logs every failure, but errorCode 10003 returns without a toast. Other codes show the
     * account_login_failed string, or an empty toast when that resource is missing.
     */
    public void registerFail(Context context, int errorCode, String errorMsg) {
        ILog.d(TAG, "onLoginFailed: errorCode:" + errorCode + " errorMsg:" + errorMsg);

        if (errorCode == 10003) {
            return;
        }

        String str = ResourceUtils.getString("account_login_failed");

        if (str == null) {
            str = "";
        }

        LinkToast.makeText(context, str).show();
    }

    /**
     * Records the registration event and routes home with a weak reference to the activity, then
     * finishes the activity unless it is already finishing.
     */
    public void registerSuccess(Activity activity) {
        UTUserTrack.userRegisterAndLogin();
        ResourceUtils.getString("account_login_success");
        LoginUtils.routerToHomeFinnally(new WeakReference<Activity>(activity), AApplication.getInstance().getApplicationContext());

        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

}
