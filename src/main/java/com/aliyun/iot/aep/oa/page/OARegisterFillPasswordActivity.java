/*
 * Restyles the SDK screen for entering a password during registration. onCreate hides the app bar,
 * makes the back icon finish the activity, and restyles the password box through
 * updateOriginalOAView. It then opens the keyboard on the password field after 100 ms, and onStop
 * and onDestroy hide it again. The context is wrapped through OALanguageUtils, and getDelegate
 * returns a font delegate that is created once and reused.
 */
package com.aliyun.iot.aep.oa.page;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.FontAppCompatDelegateImpl;

import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs;
import com.alibaba.sdk.android.openaccount.ui.ui.RegisterFillPasswordActivity;
import com.aliyun.iot.aep.Util.KeyboardUtil;
import com.aliyun.iot.aep.Util.SoftHideKeyBoardUtil;
import com.aliyun.iot.aep.oa.OALanguageUtils;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;

public class OARegisterFillPasswordActivity extends RegisterFillPasswordActivity {
    /**
     * Created lazily on the first getDelegate call and reused.
     */
    public FontAppCompatDelegateImpl mDelegate;
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(OALanguageUtils.attachBaseContext(newBase));
    }

    @NonNull
    @Override
    public AppCompatDelegate getDelegate(){
        if (mDelegate ==null){
            mDelegate = new FontAppCompatDelegateImpl(this,null,this);
        }
        return mDelegate;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set on the shared static config before super.onCreate builds the screen.
        OpenAccountUIConfigs.statusBarDarkMode = false;
        super.onCreate(savedInstanceState);
        SoftHideKeyBoardUtil.assistActivity(this);
        findViewById(R.id.aliuser_appbar).setVisibility(View.GONE);
        findViewById(R.id.line_password).setSelected(true);
        findViewById(R.id.imageview_account_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run after super.onCreate, because the views it restyles come from the layout set
        // there.
        updateOriginalOAView();
        // The 100 ms delay lets onCreate return before the keyboard is requested.
        passwordInputBox.getEditText().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showInput(passwordInputBox.getEditText(),OARegisterFillPasswordActivity.this);
            }
        },100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyboardUtil.hideInput(this,passwordInputBox);
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyboardUtil.hideInput(this,passwordInputBox);
    }

    /**
     * Hides the left icon, styles the field only when it exists, gives the eye button the icon
     * font, makes the text fake bold, and turns masking on.
     */
    private void updateOriginalOAView(){
        final View leftIconPwd = passwordInputBox.findViewById(R.id.left_icon);
        if (leftIconPwd != null) {
            leftIconPwd.setVisibility(View.GONE);
        }

        EditText passwordField = passwordInputBox.getEditText();
        if (passwordField != null){
            passwordField.setHint(R.string.ali_sdk_openaccount_text_password);
            passwordField.setTextSize(16);
            passwordField.setTextColor(getResources().getColor(R.color.color_custom_account_input_edit_text));
            passwordField.setHintTextColor(getResources().getColor(R.color.color_custom_account_input_edit_hint));
        }

        Typeface typeface = Typeface.createFromAsset(getAssets(), "ali_sdk_openaccount/iconfont.ttf");
        // The box must contain a Button with this string id, because the result is cast and used
        // without a null check.
        Button openEye = (Button) passwordInputBox.findViewById("open_eye");
        openEye.setTypeface(typeface);
        openEye.setTextSize(16);
        openEye.setTextColor(getResources().getColor(R.color.color_custom_account_verify_code_edit_eye));

        passwordInputBox.getInputBoxWithClear().getClearTextView().setTextColor(getResources().getColor(R.color.color_custom_account_verify_code_edit_eye));
        passwordInputBox.getInputBoxWithClear().getClearTextView().setTextSize(16);

        openEye.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);

        // Fake bold is set on the paint of the inner edit text, so the typed text is drawn heavier
        // without changing the typeface.
        passwordInputBox.getInputBoxWithClear().getEditText().getPaint().setFakeBoldText(true);

        // Masking is turned on after the styling above.
        passwordInputBox.setUsePasswordMasking(true);
    }
}
