/*
 * Runs the account sign-up screen on top of the inherited register activity, letting the user
 * register with either a phone number or an email address and sending the verification code for
 * either. The parent's input boxes are restyled in updateOriginalOAView. onCreate then wires the
 * agreement toggle, country selector, register-type toggle and agreement text, so that
 * mRegisterType, phoneCode and isAgree are the shared state read when the send button is pressed.
 * A phone send runs SendSmsCodeForRegisterTask and an email send runs SendCodeRegisterMailTask; on
 * success either path opens OASetCodeActivity after a short delay, while handled failure codes
 * show an already-exists dialog, a verification web page or a toast. The activity also exchanges
 * EventBus messages, so that finishing normally posts one message type and receiving another
 * closes it without posting.
 */
package com.aliyun.iot.aep.oa.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.FontAppCompatDelegateImpl;
import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs;
import com.alibaba.sdk.android.openaccount.ui.RequestCode;
import com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult;
import com.alibaba.sdk.android.openaccount.ui.model.SendSmsCodeForRegisterResult;
import com.alibaba.sdk.android.openaccount.ui.task.TaskWithToastMessage;
import com.alibaba.sdk.android.openaccount.ui.ui.LoginDoubleCheckWebActivity;
import com.alibaba.sdk.android.openaccount.ui.ui.RegisterActivity;
import com.alibaba.sdk.android.openaccount.ui.widget.NetworkCheckOnClickListener;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;
import com.aliyun.alink.linksdk.tools.ut.AUserTrack;
import com.aliyun.iot.LinkAlertChinaMainlandAgreementDialog;
import com.aliyun.iot.aep.Util.DensityUtil;
import com.aliyun.iot.aep.Util.KeyboardUtil;
import com.aliyun.iot.aep.Util.SoftHideKeyBoardUtil;
import com.aliyun.iot.aep.oa.OALanguageUtils;
import com.aliyun.iot.aep.oa.page.setcode.OASetCodeActivity;
import com.aliyun.iot.aep.oa.page.task.SendCodeRegisterMailTask;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.aliyun.iot.event.OAEventMessage;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkAlertOverseasAgreementDialog;
import com.aliyun.iot.link.ui.component.LinkBottomWebDialog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.utils.CountryUtils;
import com.aliyun.iot.utils.LoginUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OARegisterActivity extends RegisterActivity {

    public static final String TAG = "OA-OARegisterActivity";

    /**
     * Views looked up inside mobileInputBox by updateOriginalOAView; onCreate hides all three, and
     * the visible selectCountryNumTV forwards its clicks to chosedCountryNumTV.
     */
    public TextView chosedCountryNumTV;
    public TextView chosedCountryNumSubTV;
    public ImageView countryChooseTV;

    /**
     * Send button, enabled only while the account input is non-empty; when clicked it sends by SMS
     * or by email depending on mRegisterType.
     */
    public TextView sendMessageTV;
    /**
     * Dialing code sent as mobileLocationCode and passed on to OASetCodeActivity; it stays empty
     * until CountryUtils or a returned countryCode extra fills it.
     */
    public String phoneCode = "";
    /**
     * Flipped by the agreement image; while false, the send button only shows a toast and sends
     * nothing.
     */
    public boolean isAgree = false;
    public LinkBottomWebDialog mLinkBottomWebDialog;
    public TextView mAagreementTv;
    public ImageView mAagreementIv;
    public LinkAlertChinaMainlandAgreementDialog linkAlertChinaMainlandAgreementDialog;
    public LinkAlertOverseasAgreementDialog linkAlertOverseasAgreementDialog;
    public TextView selectCountryNumTV;
    public TextView mRegisterTypeTv;
    /**
     * Toggled between 0 and 1 by the register-type text; any other value makes switchRegisterType
     * change nothing, and sending then takes the SMS path.
     */
    public int mRegisterType = 0; // 0：手机号注册 1：邮箱注册

    /**
     * 通过消息通道发送消息
     */
    private void sendOAMessage(String type) {
        // Posted to the default EventBus, where this activity is itself registered; oaMessageEvent
        // ignores every type but FISH_PHONE_ACT, so posting FISH_EMAIL_ACT does not close this
        // activity a second time.
        OAEventMessage message = new OAEventMessage();
        message.type = type;
        EventBus.getDefault().post(message);
    }

    /**
     * Created lazily by getDelegate and reused for the lifetime of the activity.
     */
    public FontAppCompatDelegateImpl mDelegate;

    @Override
    @NonNull
    public AppCompatDelegate getDelegate() {
        // Built on the first call; later calls return the same instance, so every delegate call
        // made by the framework goes through this one object.
        if (mDelegate == null) {
            mDelegate = new FontAppCompatDelegateImpl(this, null, this);
        }
        return mDelegate;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The incoming context is wrapped by OALanguageUtils before the framework stores it, so
        // the resources this activity resolves come from the wrapped context.
        super.attachBaseContext(OALanguageUtils.attachBaseContext(newBase));
    }

    private void setAgreementWebDialog(String url, String title) {
        // Builds a non-cancelable bottom web dialog whose only exit is its click listener, which
        // dismisses it; each call creates and shows a new dialog and overwrites
        // mLinkBottomWebDialog.
        mLinkBottomWebDialog = new LinkBottomWebDialog.Builder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle(title)
                .setUrl(url)
                .setOnclick(new LinkBottomWebDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkBottomWebDialog dialog) {
                        dialog.dismiss();
                    }
                }).create();
        // Both show arguments are dp values converted to pixels with the application's display
        // metrics; on a screen with density 3.0 they become 0 and 132.
        mLinkBottomWebDialog.show(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                        AApplication.getInstance().getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                        AApplication.getInstance().getResources().getDisplayMetrics()));
    }

    public int convertDp2Px(float input) {
        // The cast truncates the float result, so 5 dp at density 2.75 gives 13.75 and returns 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, input, getApplication().getResources()
                .getDisplayMetrics());
    }

    @Override
    public void doUseCustomAttrs(Context context, TypedArray typedArray) {
        // Ignores the typed attributes and uses this callback as the point where the inherited
        // input boxes are restyled and the country views are looked up.
        updateOriginalOAView();
    }

    private void setCursorStyle() {
        try {
            // Sets TextView's private cursor drawable resource through reflection; any failure,
            // such as the field being absent, is swallowed and the default cursor stays.
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(mobileInputBox.getEditText(), R.drawable.account_edit_text_cursor);
        } catch (Exception ignored) {
        }
    }


    private void showAgreement() {
        // Each call builds a new cancelable dialog with a close button and shows it, passing 40 dp
        // converted to pixels.
        linkAlertChinaMainlandAgreementDialog = new LinkAlertChinaMainlandAgreementDialog.Builder(this)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setShowCloseBtn(true)
                .setCloseClickTextColor(R.color.color_custom_action)
                .create();
        linkAlertChinaMainlandAgreementDialog.show(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
    }

    private void switchRegisterType(int type) {
        // Clearing the input on every switch means a phone number is never carried into the email
        // field, or the reverse; the toggle text always names the other type, the one a tap would
        // switch to.
        switch (type) {
            case 0: // 切换为手机号注册
                selectCountryNumTV.setVisibility(View.VISIBLE);
                mobileInputBox.setInputHint(AApplication.getInstance().getResources().getString(R.string.account_phone));
                mRegisterTypeTv.setText(R.string.register_email);
                mobileInputBox.setInputType(InputType.TYPE_CLASS_PHONE);
                mobileInputBox.getEditText().setText("");
                break;
            case 1: // 切换为邮箱注册
                selectCountryNumTV.setVisibility(View.GONE);
                mobileInputBox.setInputHint(AApplication.getInstance().getResources().getString(R.string.ali_sdk_openaccount_text_mail));
                mRegisterTypeTv.setText(R.string.register_mobile);
                mobileInputBox.setInputType(InputType.TYPE_CLASS_TEXT);
                mobileInputBox.getEditText().setText("");
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the value is already in place while the parent builds
        // the screen.
        OpenAccountUIConfigs.statusBarDarkMode = false;
        super.onCreate(savedInstanceState);
        SoftHideKeyBoardUtil.assistActivity(this);
        mAagreementTv = findViewById(R.id.tv_agreement);
        mAagreementIv = findViewById(R.id.agree);
        // A tap toggles isAgree; the check drawable is shown when moving to agreed and cleared
        // when moving back.
        mAagreementIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAgree) {
                    mAagreementIv.setImageDrawable(null);
                } else {
                    mAagreementIv.setImageDrawable(ContextCompat.getDrawable(OARegisterActivity.this, R.drawable.agree_icon));
                }
                isAgree = !isAgree;
            }
        });

        selectCountryNumTV = findViewById(R.id.tv_select_country_num);
        mRegisterTypeTv = findViewById(R.id.tv_register_type);
        View lineName = findViewById(R.id.line_name);
        lineName.setSelected(true);

        // Hides the keyboard, then after 100 ms performs a click on the hidden parent country
        // view, reusing whatever listener is attached to it; nothing happens if
        // updateOriginalOAView did not find that view.
        selectCountryNumTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chosedCountryNumTV != null) {
                    KeyboardUtil.hideInput(OARegisterActivity.this, mobileInputBox.getEditText());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chosedCountryNumTV.performClick();
                        }
                    }, 100);
                }
            }
        });

        mRegisterTypeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between phone (0) and email (1) and reapplies the layout, which also
                // clears the typed account.
                if (mRegisterType == 0) {
                    mRegisterType = 1;
                } else {
                    mRegisterType = 0;
                }
                switchRegisterType(mRegisterType);
            }
        });
        // The parent's own country views are hidden because selectCountryNumTV replaces them; each
        // one is null-checked because the lookups return null when the view is absent.
        if (null != chosedCountryNumTV) {
            chosedCountryNumTV.setVisibility(View.GONE);
        }
        if (null != countryChooseTV) {
            countryChooseTV.setVisibility(View.GONE);
        }
        if (null != chosedCountryNumSubTV) {
            chosedCountryNumSubTV.setVisibility(View.GONE);
        }

        // A stored country code such as 44 sets phoneCode to 44 and the label to +44; a null code
        // leaves both unchanged.
        String selectCountryCode = CountryUtils.getSelectedCountryCode();
        if (null != selectCountryCode) {
            phoneCode = selectCountryCode;
            selectCountryNumTV.setText("+" + selectCountryCode);
        }


        // The parent's app bar is hidden; the layout's own back image below closes the screen
        // instead.
        findViewById(R.id.aliuser_appbar).setVisibility(View.GONE);


        findViewById(R.id.imageview_account_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden finish, so FISH_EMAIL_ACT is posted on the way out.
                finish();
            }
        });

        mobileInputBox.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty input disables the send button; any non-empty text, even spaces only,
                // enables it, although the account is trimmed when it is sent.
                if (editable.toString().length() == 0) {
                    sendMessageTV.setEnabled(false);
                } else {
                    sendMessageTV.setEnabled(true);
                }
            }
        });

        // Posted on the EditText with a 100 ms delay, so the soft keyboard is requested after the
        // view is in place.
        mobileInputBox.getEditText().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showInput(mobileInputBox.getEditText(), OARegisterActivity.this);
            }
        }, 100);

        // Registers oaMessageEvent, by name, as the EventBus handler for OAEventMessage; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this, "oaMessageEvent", OAEventMessage.class);


        String code = CountryUtils.getSelectedCountryCode();

        // The selected country code picks both the default registration type and the agreement
        // text: a match gives phone registration with two inline links, while anything else gives
        // email registration with a single text that opens the agreement dialog.
        if (code != null && "86".endsWith(code)) {
            mRegisterType = 0;
            final String serviceAgreementText = getString(R.string.ilop_china_software_service_agreement);
            final String privacyPolicyText = getString(R.string.ilop_china_software_legal_statementt);

            String text = String.format(getString(R.string.iLop_have_read_agree_agreement),
                    serviceAgreementText, privacyPolicyText);

            // Span bounds come from finding each inserted title in the formatted sentence; for
            // example, a 10-character service title found at index 12 spans from 12 to 22.
            int startServiceAgreement = text.indexOf(serviceAgreementText);
            int endServiceAgreement = startServiceAgreement + serviceAgreementText.length();

            int startPrivacyPolicy = text.indexOf(privacyPolicyText);
            int endPrivacyPolicy = startPrivacyPolicy + privacyPolicyText.length();

            System.out.println(text.substring(startServiceAgreement, endServiceAgreement));
            System.out.println(text.substring(startPrivacyPolicy, endPrivacyPolicy));
            SpannableStringBuilder builder = new SpannableStringBuilder(text);

            // The sentence is covered by five spans in order: colored text before the service
            // title, the clickable service title, colored text between the two titles, the
            // clickable privacy title, and colored text to the end.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#99D2FE")), 0, startServiceAgreement,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Opens the service agreement URL in the bottom web dialog; updateDrawState draws the
            // link in white with no underline instead of the default link style.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    String url = AApplication.getInstance().getResources().getString(com.aliyun.iot.ilop.component.R.string
                            .ilop_service_policy_url);
                    setAgreementWebDialog(url, getString(R.string.ilop_china_software_service_agreement));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.WHITE);
                }
            }, startServiceAgreement, endServiceAgreement,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#99D2FE")), endServiceAgreement, startPrivacyPolicy,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Works like the service link, but opens the privacy policy URL under its own title.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    String url = AApplication.getInstance().getResources().getString(com.aliyun.iot.ilop.component.R.string
                            .ilop_privacy_policy_url);
                    setAgreementWebDialog(url, getString(R.string.ilop_china_software_legal_statementt));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.WHITE);
                }
            }, startPrivacyPolicy,
                    endPrivacyPolicy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#99D2FE")),
                    endPrivacyPolicy,
                    text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is needed for taps on a ClickableSpan to be delivered; the
            // transparent highlight hides the background flash on tap.
            mAagreementTv.setMovementMethod(LinkMovementMethod.getInstance());
            mAagreementTv.setHighlightColor(Color.TRANSPARENT);
            builder.append("\u200B");        //末尾追加零宽空格
            mAagreementTv.setText(builder);
        } else {
            // Any other country code, including none, defaults to email registration with a plain
            // clickable text.
            mRegisterType = 1;
            mAagreementTv.setText(R.string.ViewServiceAgreement);
            mAagreementTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAgreement();
                }
            });
        }
        // Applies the chosen type to the hint, the input type, the toggle text and the country
        // label; this is also where the input is first cleared and the visible layout first
        // matches mRegisterType.
        switchRegisterType(mRegisterType);
    }

    /**
     * Only FISH_PHONE_ACT is acted on; isBack is cleared first so that the finish it triggers does
     * not post FISH_EMAIL_ACT in return.
     */
    public void oaMessageEvent(OAEventMessage message) {
        if (message.type.equals("FISH_PHONE_ACT")) {
            ILog.d(TAG, "oaMessageEvent_FISH_PHONE_ACT");
            isBack = false;
            finish();
        }
    }

    /**
     * True by default, so every finish posts FISH_EMAIL_ACT unless oaMessageEvent has cleared it.
     */
    public boolean isBack = true;

    @Override
    public void finish() {
        if (isBack) {
            sendOAMessage("FISH_EMAIL_ACT");
        }
        super.finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard whenever the screen stops, including when OASetCodeActivity or the
        // verification page opens on top of it.
        KeyboardUtil.hideInput(OARegisterActivity.this, mobileInputBox.getEditText());
    }

    @Override
    public void onDestroy() {
        // Unregistered before the parent's teardown, so no event reaches the activity while it is
        // being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @SuppressLint("StaticFieldLeak")
    public class SendSmsCodeForRegisterTask extends TaskWithToastMessage<SendSmsCodeForRegisterResult> {

        public SendSmsCodeForRegisterTask(Activity activity) {
            super(activity);
        }

        @Override
        public boolean toastMessageRequired(Result<SendSmsCodeForRegisterResult> result) {
            // Four codes show the already-exists dialog instead of a toast, 26053 shows nothing
            // here and is handled in doFailAfterToast, and every other code is shown as a toast.
            switch (result.code) {
                case 4013:
                case 28611:
                case 28609:
                case 28610:
                    tipsCanCellate();
                    return false;
                case 26053:
                    return false;
                default:
                    return true;
            }
        }

        @Override
        public Result<SendSmsCodeForRegisterResult> asyncExecute(Void... params) {
            // The inherited clientVerifyData is reset before each request, so a value saved from
            // an earlier 26053 failure is not reused.
            clientVerifyData = null;
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("mobile", mobileInputBox.getEditTextContent().trim());
            args.put("mobileLocationCode", phoneCode);
            // The trimmed mobile number and the dialing code go out in an RPC carrying
            // risk-control info; the JSON reply is turned into the task's Result by
            // parseJsonResult.
            JSONObject data = RpcUtils.invokeWithRiskControlInfo("registerRequest", args, "sendsmscodeforregister");
            return parseJsonResult(data);
        }

        @Override
        public SendSmsCodeForRegisterResult parseData(final JSONObject data) {
            SendSmsCodeForRegisterResult event = new SendSmsCodeForRegisterResult();
            // optString returns an empty string for an absent key, so missing fields never leave
            // nulls in the result.
            event.checkCodeId = data.optString("checkCodeId");
            event.checkCodeUrl = data.optString("checkCodeUrl");
            event.clientVerifyData = data.optString("clientVerifyData");
            return event;
        }

        @Override
        public void doSuccessAfterToast(Result<SendSmsCodeForRegisterResult> result) {
            // Hides the keyboard and focuses the code box, then after 100 ms opens
            // OASetCodeActivity with the dialing code, the trimmed number and type register_phone,
            // under request code 1.
            KeyboardUtil.hideInput(OARegisterActivity.this, mobileInputBox);

            smsCodeInputBox.requestFocus();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(OARegisterActivity.this, OASetCodeActivity.class);
                    intent.putExtra("mobileLocationCode", phoneCode);
                    intent.putExtra("type", "register_phone");
                    intent.putExtra("mobile", mobileInputBox.getEditText().getText().toString().trim());
                    startActivityForResult(intent, 1);
                }
            }, 100);

        }

        @Override
        public void doFailAfterToast(Result<SendSmsCodeForRegisterResult> result) {
            switch (result.code) {
                case 26053:
                    // For 26053 the returned clientVerifyData is kept in the inherited field when
                    // data is present; other codes need nothing more.
                    if (result.data != null) {
                        clientVerifyData = result.data.clientVerifyData;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent carrying a non-empty countryCode extra updates phoneCode and the
        // label, whatever the request code; results without one leave both unchanged.
        if (data != null && data.getStringExtra("countryCode") != null
                && !"".equals(data.getStringExtra("countryCode"))) {
            phoneCode = data.getStringExtra("countryCode");
            selectCountryNumTV.setText("+" + data.getStringExtra("countryCode"));
        }
    }

    @Override
    public void onUserCancel() {

    }

    /**
     * 打开人机校验页面
     */
    public void sendCodeFail(Result<SendEmailResult> result) {
        // Opens the verification page from the returned clientVerifyData URL, with a fixed
        // callback URL appended as a query parameter and also passed as an extra; the result
        // message becomes the page title, and the reply comes back under NO_CAPTCHA_REQUEST_CODE.
        Uri.Builder uriBuilder = Uri.parse(result.data.checkCodeResult.clientVerifyData).buildUpon();
        uriBuilder.appendQueryParameter("callback", "https://www.alipay.com/webviewbridge");
        Intent intent = new Intent(OARegisterActivity.this, LoginDoubleCheckWebActivity.class);
        intent.putExtra("url", uriBuilder.toString());
        intent.putExtra("title", result.message);
        intent.putExtra("callback", "https://www.alipay.com/webviewbridge");
        startActivityForResult(intent, RequestCode.NO_CAPTCHA_REQUEST_CODE);
    }

    public void sendCodeSuccess() {
        // Mirrors the SMS success path for email: after hiding the keyboard and waiting 100 ms, it
        // opens OASetCodeActivity with the trimmed address and type register_mail, under request
        // code 2.
        KeyboardUtil.hideInput(OARegisterActivity.this, mobileInputBox);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(OARegisterActivity.this, OASetCodeActivity.class);
                intent.putExtra("type", "register_mail");
                intent.putExtra("mail", mobileInputBox.getEditText().getText().toString().trim());
                startActivityForResult(intent, 2);
            }
        }, 100);
    }

    public void sendSMSCodeMail(Activity activity, String mail) {
        // Success is routed to sendCodeSuccess, and failures are sorted in onFail before anything
        // is shown.
        SendCodeRegisterMailTask sendCodeRegisterMailTask = new SendCodeRegisterMailTask(activity, null, null, null, mail);
        sendCodeRegisterMailTask.setSendCodeMailListener(new SendCodeRegisterMailTask.OnSendCodeMailListener() {
            @Override
            public void onSuccess() {
                sendCodeSuccess();
            }

            @Override
            public void onFail(Result<SendEmailResult> sendEmailResultResult) {
                // A null result is ignored, so no dialog, toast or verification page appears.
                if (sendEmailResultResult == null) {
                    return;
                }
                switch (sendEmailResultResult.code) {
                    // These four codes hide the keyboard and show the already-exists dialog; 25120
                    // shows the server message as a toast only when it is non-empty; any other
                    // code opens the verification page through sendCodeFail.
                    case 4013:
                    case 28611:
                    case 28609:
                    case 28610:
                        KeyboardUtil.hideInput(OARegisterActivity.this, mobileInputBox);
                        tipsCanCellate();
                        return;
                    case 25120:
                        if (!TextUtils.isEmpty(sendEmailResultResult.message)) {
                            LinkToast.makeText(AApplication.getInstance().getApplicationContext(),
                                    sendEmailResultResult.message)
                                    .show();
                        }
                        return;
                    default:
                        sendCodeFail(sendEmailResultResult);
                        break;
                }

            }
        });
        // Starts the task; the listener methods above receive its outcome.
        sendCodeRegisterMailTask.execute();
    }


    /**
     * 已存在
     */
    private void tipsCanCellate() {
        // Cancel only dismisses the dialog, while Login opens the login screen with the untrimmed
        // typed account and finishes this activity, which posts FISH_EMAIL_ACT because isBack is
        // still true.
        new LinkAlertDialog.Builder(this)
                .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
                .setMessage(getString(R.string.account_already))
                .setNegativeButton(getString(R.string.component_cancel), AApplication.getInstance().getResources().getColor(R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.ali_sdk_openaccount_text_login), AApplication.getInstance().getResources().getColor(R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        dialog.dismiss();
                        String account = mobileInputBox.getEditText().getText().toString();
                        LoginUtils.OpenLoginActivity(new WeakReference<Activity>(OARegisterActivity.this),
                                "COUNTRY_LIST", account, getApplicationContext());
                        finish();
                    }
                })
                .create()
                .show();

    }


    @Override
    public LoginCallback getLoginCallback() {
        // The start time is taken when the callback is created, so each recorded duration runs
        // from then until the login result; errorMsg passes through String.valueOf, so a null
        // message is recorded as the text null.
        long startTime = System.currentTimeMillis();
        return new LoginCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                AUserTrack.record("oaLogin", startTime, System.currentTimeMillis(), String.valueOf(errorMsg));
                ILog.d(TAG, "onLoginFailed: errorCode:" + errorCode + " errorMsg:" + errorMsg);
            }

            @Override
            public void onSuccess(OpenAccountSession openAccountSession) {
                AUserTrack.record("oaLogin", startTime, System.currentTimeMillis(), "");
                ILog.d(TAG, "onLoginSuccess");
                // On success the user is routed to the home screen, with this activity passed in a
                // weak reference.
                LoginUtils.routerToHomeFinnally(new WeakReference<Activity>(OARegisterActivity.this),
                        AApplication.getInstance().getApplicationContext());
            }
        };
    }

    /**
     * Restyles the inherited input boxes, stores the parent's country views in fields that
     * onCreate reads later, and installs the click handler for the send button.
     */
    private void updateOriginalOAView() {
        // Text and hint styling for the account field, skipped when the input view is not found.
        EditText editText = (EditText) mobileInputBox.findViewById(R.id.input);
        if (null != editText) {
            editText.setTextSize(16);
            editText.setTextColor(getResources().getColor(R.color.color_custom_account_input_edit_text));
            editText.setEllipsize(TextUtils.TruncateAt.END);
            editText.setLines(1);
            editText.setHint(R.string.ali_sdk_openaccount_text_loginId);
            editText.setHintTextColor(getResources().getColor(R.color.color_custom_account_input_edit_hint));
        }
        chosedCountryNumTV = (TextView) mobileInputBox.findViewById(R.id.edt_chosed_country_num);
        chosedCountryNumSubTV = (TextView) mobileInputBox.findViewById(R.id.edt_chosed_country_num_sub);
        countryChooseTV = (ImageView) mobileInputBox.findViewById(R.id.country_choose_btn);


        View lefticon = smsCodeInputBox.findViewById(R.id.left_icon);
        if (null != lefticon) {
            lefticon.setVisibility(View.VISIBLE);
        }
        // The second child of the code box is treated as its vertical divider and hidden.
        View verticalDivider = smsCodeInputBox.getChildAt(1);
        if (null != verticalDivider) {
            verticalDivider.setVisibility(View.GONE);
        }
        EditText smsEditText = smsCodeInputBox.getEditText();
        if (null != smsEditText) {
            smsEditText.setHint("");
            smsEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            smsEditText.setTextColor(Color.WHITE);
        }


        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) smsCodeInputBox.getInputBoxWithClear().getLayoutParams();
        // A negative right margin of 10 dp stretches the code input box 10 dp further to the
        // right.
        layoutParams.setMargins(0, 0, -DensityUtil.dip2px(this, 10), 0);

        sendMessageTV = findViewById(R.id.send_message);
        sendMessageTV.setOnClickListener(new NetworkCheckOnClickListener() {


            @Override
            public void afterCheck(View v) {
                // Sending is blocked until the agreement is toggled on; after that, mRegisterType
                // picks the email task for 1 and the SMS task for any other value.
                if (!isAgree) {
                    LinkToast.makeText(AApplication.getInstance().getApplicationContext(), R.string.iLop_have_not_read_agreed_agreement).setGravity(Gravity.CENTER).show();
                    return;
                }
                String account = mobileInputBox.getEditTextContent().trim();
                if (mRegisterType == 1) { // 邮箱
                    sendSMSCodeMail(OARegisterActivity.this, account);
                } else {
                    new SendSmsCodeForRegisterTask(OARegisterActivity.this).execute();
                }
            }
        });

        // The parent's send-code button is hidden, and its parent layout is narrowed to wrap
        // content, given 5 dp side margins and aligned to the end; any exception, such as a parent
        // that is not a LinearLayout, is only logged.
        Button sendSmsButton = (Button) smsCodeInputBox.findViewById(R.id.send);
        if (null != sendSmsButton) {
            sendSmsButton.setVisibility(View.GONE);
        }
        try {
            if (sendSmsButton != null) {
                LinearLayout lLayout = (LinearLayout) sendSmsButton.getParent();
                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) lLayout.getLayoutParams();
                lParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                lParams.setMargins(convertDp2Px(5), 0, convertDp2Px(5), 0);
                lLayout.setLayoutParams(lParams);
                lLayout.setGravity(Gravity.END);
            }
        } catch (Exception e) {
            ALog.i(TAG, "can't change sms text width");
        }


        // The clear control is restyled to the input's 16 size, its own color, and end-aligned,
        // vertically centered text.
        mobileInputBox.getClearTextView().setTextSize(16);
        mobileInputBox.getClearTextView().setTextColor(getResources().getColor(R.color.color_custom_account_verify_code_edit_eye));
        mobileInputBox.getClearTextView().setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        // Fake bold draws the account text bold without needing a bold typeface; the cursor style
        // is applied after the rest of the restyling.
        mobileInputBox.getEditText().getPaint().setFakeBoldText(true);
        setCursorStyle();

    }

}
