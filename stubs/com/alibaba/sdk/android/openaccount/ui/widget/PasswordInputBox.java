/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aliyun.iot.aep.sdk.login.oa.ui.R;

/** A password field: an icon, the field with its clear control, and the "Show" control (tagged open_eye). */
public class PasswordInputBox extends LinearLayout {

    private final InputBoxWithClear inputBoxWithClear;
    private final Button openEye;
    private boolean masked;

    public PasswordInputBox(Context context) {
        this(context, null);
    }

    public PasswordInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        ImageView icon = new ImageView(context);
        icon.setId(R.id.left_icon);
        addView(icon);
        inputBoxWithClear = new InputBoxWithClear(context);
        addView(inputBoxWithClear, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        openEye = new Button(context);
        openEye.setTag("open_eye");
        openEye.setId(R.id.open_eye);
        openEye.setText(R.string.ali_sdk_openaccount_text_show);
        openEye.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setUsePasswordMasking(!masked);
            }
        });
        addView(openEye);
        setUsePasswordMasking(true);
    }

    public void setUsePasswordMasking(boolean mask) {
        masked = mask;
        EditText field = getEditText();
        field.setInputType(InputType.TYPE_CLASS_TEXT | (mask ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
        field.setSelection(field.getText().length());
    }

    /** A child by its tag (the controls the SDK names, such as "open_eye"). */
    public View findViewById(String tag) {
        return findViewWithTag(tag);
    }

    public EditText getEditText() {
        return inputBoxWithClear.getEditText();
    }

    public InputBoxWithClear getInputBoxWithClear() {
        return inputBoxWithClear;
    }
}
