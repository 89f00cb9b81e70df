/*
 * Single-line digit entry capped at CODE_LENGTH characters that hands every text change to one
 * listener and, after any edit that leaves exactly CODE_LENGTH characters, reports the whole code
 * as complete.
 */
package com.aliyun.iot.aep.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The field of a verification code (six digits): tells each change, and the code once all its
 * digits are typed.
 */
public class VerificationCodeEditText extends AppCompatEditText implements VerificationAction {

    public static final int CODE_LENGTH = 6;

    private OnVerificationCodeChangedListener listener;

    public VerificationCodeEditText(Context context) {
        this(context, null);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter cuts typed or pasted text at six characters, so the completion test
        // below never sees a longer code.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onVerCodeChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires after every edit that ends at six characters, not only the first one,
                // so replacing one digit in a full code reports completion again. onTextChanged
                // runs first, so the listener hears about the change before the completion.
                if (listener != null && s.length() == CODE_LENGTH) {
                    listener.onInputCompleted(s);
                }
            }
        });
    }

    @Override
    public void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener) {
        this.listener = listener;
    }
}
