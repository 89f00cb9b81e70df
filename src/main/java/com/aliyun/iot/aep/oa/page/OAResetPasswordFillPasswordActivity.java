/*
 * Customizes the account SDK's reset-password screen where the user types a new password. onCreate
 * stores the entrance extra before calling super, then restyles the inherited password box and
 * replaces the next button's handler with FillPasswordTask. When next is tapped, the task
 * RSA-encrypts the typed password and sends it with the inherited token through a risk-controlled
 * RPC. On success it rebuilds the session, stores the login id with the password, finishes with
 * RESULT_OK and fires the SDK's reset-password callback if one is set.
 */
package com.aliyun.iot.aep.oa.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.FontAppCompatDelegateImpl;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.model.LoginSuccessResult;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.model.SessionData;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;
import com.alibaba.sdk.android.openaccount.ui.task.TaskWithToastMessage;
import com.alibaba.sdk.android.openaccount.ui.ui.ResetPasswordFillPasswordActivity;
import com.alibaba.sdk.android.openaccount.ui.widget.NetworkCheckOnClickListener;
import com.alibaba.sdk.android.openaccount.util.OpenAccountUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;
import com.alibaba.sdk.android.openaccount.util.safe.RSAKey;
import com.alibaba.sdk.android.openaccount.util.safe.Rsa;
import com.aliyun.iot.aep.Util.KeyboardUtil;
import com.aliyun.iot.aep.Util.SoftHideKeyBoardUtil;
import com.aliyun.iot.aep.oa.OALanguageUtils;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OAResetPasswordFillPasswordActivity extends ResetPasswordFillPasswordActivity {

    /**
     * Values accepted for the entrance intent extra, compared case-insensitively; only
     * ENTRANCE_APP changes the title.
     */
    public static final String ENTRANCE_APP = "app";
    public static final String ENTRANCE_LOGIN = "login";

    /**
     * Which flow opened this screen; read in onCreate and left as ENTRANCE_LOGIN when the extra is
     * absent.
     */
    public String mEntrance = ENTRANCE_LOGIN;
    /**
     * Font-aware AppCompat delegate, built lazily by getDelegate.
     */
    public FontAppCompatDelegateImpl mDelegate;

    /**
     * Clears the draw-system-bar-backgrounds flag and both translucent flags, undoing what
     * TRANSPARENT sets up.
     */
    private final void unTranparent() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /**
     * On Lollipop and later, lays content out behind the status and navigation bars and paints
     * both bars transparent. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the bar colors to
     * apply, and the translucent flags are cleared first because they override those colors. Below
     * Lollipop it does nothing.
     */
    public final void TRANSPARENT() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Passes the context returned by OALanguageUtils to the activity in place of the raw base
        // context.
        super.attachBaseContext(OALanguageUtils.attachBaseContext(newBase));
    }

    @NonNull
    @Override
    public AppCompatDelegate getDelegate() {
        // Built on the first call and reused afterwards, so every request gets the same delegate
        // even if it is asked for before onCreate runs.
        if (mDelegate == null) {
            mDelegate = new FontAppCompatDelegateImpl(this, null, this);
        }
        return mDelegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so any status-bar styling done there sees it; the field is
        // static, so the value stays for any other code reading these configs.
        OpenAccountUIConfigs.statusBarDarkMode = false;
        try {
            // A missing extra gives null, and any failure reading the intent is caught; both fall
            // back to ENTRANCE_LOGIN, so mEntrance is never null afterwards.
            mEntrance = getIntent().getStringExtra("entrance");
            if (mEntrance == null) {
                mEntrance = ENTRANCE_LOGIN;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mEntrance = ENTRANCE_LOGIN;
        }

        super.onCreate(savedInstanceState);

        SoftHideKeyBoardUtil.assistActivity(this);

        //隐藏页面标题
        findViewById(R.id.aliuser_appbar).setVisibility(View.GONE);
        findViewById(R.id.line_password).setSelected(true);
        // The back arrow finishes without calling setResult, so the caller gets RESULT_CANCELED.
        findViewById(R.id.imageview_account_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OAResetPasswordFillPasswordActivity.this.finish();
            }
        });

        updateOriginalOAView();

        // next is inherited and may be null; when it exists, its click handler is replaced by one
        // that runs FillPasswordTask from afterCheck.
        if (next != null) {
            next.setOnClickListener(new NetworkCheckOnClickListener() {
                @Override
                public void afterCheck(View v) {
                    new FillPasswordTask(OAResetPasswordFillPasswordActivity.this).execute();
                }
            });
        }

        // Raising the keyboard is posted on the field itself with a 100 ms delay, so it runs after
        // onCreate has returned instead of during it.
        passwordInputBox.getEditText().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showInput(passwordInputBox.getEditText(), OAResetPasswordFillPasswordActivity.this);
            }
        }, 100);

        // Repeats the eye-button styling from updateOriginalOAView and adds right, vertically
        // centred gravity; the cast expects the view found under open_eye to be a Button.
        Typeface iconFont = Typeface.createFromAsset(this.getAssets(), "ali_sdk_openaccount/iconfont.ttf");
        Button openEye = (Button) passwordInputBox.findViewById("open_eye");
        openEye.setTypeface(iconFont);
        openEye.setTextSize(16);
        openEye.setTextColor(getResources().getColor(R.color.color_custom_account_verify_code_edit_eye));
        openEye.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        passwordInputBox.getInputBoxWithClear().getEditText().getPaint().setFakeBoldText(true);

        // Only the app entrance changes the heading; with the default login entrance the title is
        // left as it was.
        if (ENTRANCE_APP.equalsIgnoreCase(mEntrance)){
            TextView tvTitle = findViewById(R.id.tv_reset_password);
            if (tvTitle != null){
                tvTitle.setText(R.string.account_reset_pwd);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The keyboard is hidden both here and in onStop, so it does not stay up once the screen
        // leaves view or closes.
        KeyboardUtil.hideInput(this, passwordInputBox);
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyboardUtil.hideInput(this, passwordInputBox);
    }

    /**
     * Restyles the inherited password box: it hides the left icon, sets the new-password hint,
     * text size and colors, gives the eye and clear buttons the icon font and color, and turns on
     * masking.
     */
    private void updateOriginalOAView() {
        View dropDownIcon = passwordInputBox.findViewById(R.id.left_icon);
        if (dropDownIcon != null) {
            dropDownIcon.setVisibility(View.GONE);
        }
        EditText input = (EditText) passwordInputBox.findViewById(R.id.input);
        if (input != null) {
            input.setHint(R.string.ali_sdk_openaccount_text_new_password);
            input.setTextSize(16);
            input.setTextColor(getResources().getColor(R.color.color_custom_account_input_edit_text));
            input.setHintTextColor(getResources().getColor(R.color.color_custom_account_input_edit_hint));
        }
        Typeface iconFont = Typeface.createFromAsset(this.getAssets(), "ali_sdk_openaccount/iconfont.ttf");
        Button openEye = (Button) passwordInputBox.findViewById("open_eye");
        openEye.setTypeface(iconFont);
        openEye.setTextSize(16);
        //字库颜色
        openEye.setTextColor(getResources().getColor(R.color.color_custom_account_verify_code_edit_eye));
        //清除按钮字体颜色
        passwordInputBox.getInputBoxWithClear().getClearTextView().setTextColor(getResources().getColor(R.color.color_custom_account_verify_code_edit_eye));
        //清除按钮字体大小设置
        passwordInputBox.getInputBoxWithClear().getClearTextView().setTextSize(16);
        passwordInputBox.setUsePasswordMasking(true);
    }

    /**
     * Runs the reset as an SDK task: asyncExecute builds and sends the request, parseData converts
     * the reply's JSON, and the two hooks handle success or failure after the base class's toast.
     */
    public class FillPasswordTask extends TaskWithToastMessage<LoginSuccessResult> {

        public FillPasswordTask(Activity activity) {
            super(activity);
        }

        @Override
        public void doSuccessAfterToast(Result<LoginSuccessResult> result) {
            // A scenario in the server reply is kept; getScenario fills it in only when the reply
            // has none.
            SessionData session = OpenAccountUtils.createSessionDataFromLoginSuccessResult(result.data);
            if (session.scenario == null) {
                session.scenario = getScenario();
            }
            // Updated before the callback below, which reads the session back from
            // SessionManagerService.
            sessionManagerService.updateSession(session);

            // Reads the typed text from the field, not the encrypted value sent in the request,
            // and stores it with loginId only when loginId is non-empty.
            String password = inputBoxWithClear.getEditTextContent();
            if (!TextUtils.isEmpty(loginId)) {
                OpenAccountSDK.getSqliteUtil().saveToSqlite(loginId, password);
            }
            // RESULT_OK and finish come before the callback, so the callback runs while this
            // activity is already finishing.
            setResult(RESULT_OK);
            finish();

            // The static callback is optional; when it is unset, the caller learns of success only
            // through RESULT_OK.
            if (OpenAccountUIServiceImpl._resetPasswordCallback != null) {
                SessionManagerService sessionManagerService = OpenAccountSDK.getService(SessionManagerService.class);
                OpenAccountUIServiceImpl._resetPasswordCallback.onSuccess(sessionManagerService.getSession());
            }
        }

        /**
         * Failure needs no extra step here; nothing calls finish, so the screen stays open with
         * the entry still in place.
         */
        @Override
        public void doFailAfterToast(Result<LoginSuccessResult> result) {

        }

        @Override
        public Result<LoginSuccessResult> asyncExecute(Void... voids) {
            // The request map carries token, the RSA-encrypted password and updatedProfile.
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("token", token);
            try{
                String pubKey = RSAKey.getRsaPubkey();
                // No RPC is made and null is returned when the public key is empty or when
                // encryption throws.
                if (TextUtils.isEmpty(pubKey)) {
                    return null;
                }
                String password = Rsa.encrypt(inputBoxWithClear.getEditTextContent(), pubKey);
                args.put("password", password);
            }
            catch(Exception e){
                return null;
            }

            args.put("updatedProfile", getUpdatedOpenAccountProfile());

            // The request key and target come from the inherited getRequestKey and getTarget;
            // parseJsonResult turns the RPC reply into the task's Result.
            return parseJsonResult(RpcUtils.invokeWithRiskControlInfo(getRequestKey(), args, getTarget()));
        }

        /**
         * Builds the LoginSuccessResult that doSuccessAfterToast later turns into session data.
         */
        @Override
        public LoginSuccessResult parseData(JSONObject object) {
            return OpenAccountUtils.parseLoginSuccessResult(object);
        }
    }
}
