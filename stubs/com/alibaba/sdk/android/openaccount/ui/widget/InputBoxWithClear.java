/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.login.oa.ui.R;

/** A text field (with an icon on its left) and a "Clear" control that shows while it holds text. */
public class InputBoxWithClear extends LinearLayout {

    private final ImageView leftIcon;
    private final EditText editText;
    private final TextView clearTextView;

    public InputBoxWithClear(Context context) {
        this(context, null);
    }

    public InputBoxWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        leftIcon = new ImageView(context);
        addView(leftIcon);
        editText = new EditText(context);
        editText.setId(R.id.input);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clearTextView = new TextView(context);
        clearTextView.setText(R.string.ali_sdk_openaccount_text_clear);
        clearTextView.setVisibility(GONE);
        clearTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        addView(clearTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearTextView.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public ImageView getLeftIcon() {
        return leftIcon;
    }

    public void setInputHint(String hint) {
        editText.setHint(hint);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public EditText getEditText() {
        return editText;
    }

    public String getEditTextContent() {
        return editText.getText().toString();
    }

    public TextView getClearTextView() {
        return clearTextView;
    }
}
