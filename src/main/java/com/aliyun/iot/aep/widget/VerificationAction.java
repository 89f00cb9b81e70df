package com.aliyun.iot.aep.widget;

/**
 * What a verification-code field tells while the code is typed.
 */
public interface VerificationAction {

    interface OnVerificationCodeChangedListener {
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        void onInputCompleted(CharSequence s);
    }

    void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener);
}
