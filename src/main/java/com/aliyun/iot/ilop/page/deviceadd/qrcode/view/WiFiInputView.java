/*
 * Provides the form for entering a Wi-Fi network name and password during QR-code device setup; it
 * is inflated from a layout and wired up in initView. The password field starts unmasked. A toggle
 * icon switches it between plain and masked text, a clear icon shows only while the password has
 * text, and a drop-down icon opens the system Wi-Fi settings. Callers fill the fields with
 * setSsidToWifi and setPassword. They read them back raw with getSsid and getPassword, or trimmed
 * in a Bundle from getWifiConfigInfo. The enable flag is the only state the toggle handler keeps
 * between taps.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.utils.AppUtils;

public class WiFiInputView extends LinearLayout {
    public static final String TAG = "WiFiInputView";
    public ImageView ivDown;
    public ImageView ivDelete;
    public ImageView ivPwdStatus;
    public EditText etWifi;
    public EditText etPassword;
    public View lineWifi;
    public View linePassword;

    public Button mNextStep;
    public ScrollView scrollView;
    public TextView tvTitle;
    public TextView tvDesc;
    /**
     * True while the password is masked; it starts false to match the plain-text transformation
     * that initView applies.
     */
    public boolean enable = false;

    public WiFiInputView(Context context) {
        super(context);
    }

    public WiFiInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this LinearLayout before initView, because each findViewById
        // there looks up a child that inflation created.
        LayoutInflater.from(context).inflate(R.layout.deviceadd_qrcode_input_view, this);
        initView(context);
    }

    private void initView(final Context context) {
        tvTitle = findViewById(R.id.tv_title);
        tvDesc = findViewById(R.id.tv_desc);
        etWifi = findViewById(R.id.input_ssid);
        ivDown = findViewById(R.id.iv_down);
        lineWifi = findViewById(R.id.line_wifi);
        etPassword = findViewById(R.id.input_pwd);
        ivDelete = findViewById(R.id.iv_delete);
        ivPwdStatus = findViewById(R.id.iv_pwd_status);
        linePassword = findViewById(R.id.line_password);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mNextStep = findViewById(R.id.next_step);
        // The selected icon together with the plain-text transformation is the starting state that
        // the toggle handler below flips.
        ivPwdStatus.setSelected(true);
        etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        ivDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A SecurityException from opening the settings screen is only printed, so the
                    // tap then has no visible effect.
                    AppUtils.startSystemAction(new Intent(Settings.ACTION_WIFI_SETTINGS), context);
                } catch (SecurityException exception) {
                    exception.printStackTrace();
                }
            }
        });
        etWifi.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Turns on touch-mode focus on every touch, and returning false leaves the event
                // to the EditText's own handling so the tap still places the cursor.
                etWifi.setFocusableInTouchMode(true);
                return false;
            }
        });

        pwdChange();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void pwdChange() {
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                ALog.d(TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                ALog.d(TAG, "onTextChanged");
                // Shows the clear icon only while the password has text; an empty or null sequence
                // hides it.
                if (TextUtils.isEmpty(charSequence)) {
                    ivDelete.setVisibility(View.GONE);
                } else {
                    ivDelete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                ALog.d(TAG, "afterTextChanged");
            }
        });

        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                etPassword.setText("");
            }
        });

        ivPwdStatus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With enable false the text is plain, so the tap masks it and sets enable true; a
                // second tap reverses both.
                if (enable) {
                    enable = false;
                    ivPwdStatus.setSelected(true);
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    enable = true;
                    ivPwdStatus.setSelected(false);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the caret after the last character once the transformation is swapped, e.g.
                // index 8 for an 8-character password.
                etPassword.setSelection(etPassword.getText().length());
            }
        });

        // Posting defers the focus request to a later UI-thread message, after construction has
        // finished.
        etPassword.post(new Runnable() {
            @Override
            public void run() {
                etPassword.requestFocus();
            }
        });

    }

    public String getSsid() {
        return etWifi.getText().toString();
    }

    public void setSsidToWifi(String ssidToWifi) {
        // Null and empty both clear the field, so no stale SSID text remains.
        if (!TextUtils.isEmpty(ssidToWifi)) {
            etWifi.setText(ssidToWifi);
        } else {
            etWifi.setText("");
        }
    }

    public String getPassword() {
        return etPassword.getText().toString();
    }

    public void setPassword(String password) {
        // Null becomes empty so setSelection receives a valid length of zero.
        if (null == password) password = "";
        if (etPassword != null) {
            etPassword.setText(password);
            etPassword.setSelection(password.length());
        }

    }

    public Bundle getWifiConfigInfo(Context activity) {
        Bundle bundle = new Bundle();
        Editable ssidTmp = etWifi.getText();
        Editable pasWordTmep = etPassword.getText();
        // Both values are trimmed, unlike getSsid and getPassword, so a password " ab " is stored
        // as "ab".
        bundle.putString("ssid", ssidTmp.toString().trim());
        bundle.putString("password", pasWordTmep.toString().trim());
        return bundle;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvDesc() {
        return tvDesc;
    }

    public Button getmNextStep() {
        return mNextStep;
    }

}
