/*
 * One layout serves two pages, picked by the mode extra: the Wi-Fi form or the failure page, with
 * the other page's views hidden. On create the page registers itself with DeviceAddManager so
 * closeActivity can finish it. Each button reads the manager's listener at click time, so a
 * listener set after the page opened is still heard. Connect needs a non-blank name; retry and
 * feedback close the page when no listener, or after it, as coded below.
 */
package com.aliyun.iot.deviceadd.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.component.R;

/**
 * The page DeviceAddManager shows: the Wi-Fi page (name, password, connect) or the add-failure page
 * (title, message, retry, feedback). Back and each button go to the listeners set on the manager.
 */
public class DeviceAddManagerActivity extends BaseActivity {
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Any mode other than MODE_CONNECT_WIFI gives the failure page.
     */
    public static final int MODE_CONNECT_WIFI = 1;
    public static final int MODE_ERROR_DEVICE = 2;

    private EditText mSsid;
    private EditText mPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_add_manager_activity);
        final DeviceAddManager manager = DeviceAddManager.getInstance();
        // Registered first, so closeActivity can finish this page even before the views are bound.
        manager.onShown(this);
        // A missing extra defaults to MODE_ERROR_DEVICE, so an intent without a mode opens the
        // failure page.
        boolean wifi = getIntent().getIntExtra(EXTRA_MODE, MODE_ERROR_DEVICE) == MODE_CONNECT_WIFI;

        TextView title = findViewById(R.id.device_add_manager_title);
        TextView message = findViewById(R.id.device_add_manager_message);
        mSsid = findViewById(R.id.device_add_manager_ssid);
        mPassword = findViewById(R.id.device_add_manager_password);
        View connect = findViewById(R.id.device_add_manager_connect);
        View retry = findViewById(R.id.device_add_manager_retry);
        View feedback = findViewById(R.id.device_add_manager_feedback);

        title.setText(wifi ? getString(R.string.deviceadd_conn_wifi) : getString(R.string.deviceadd_add_fail));
        String givenTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // A given title replaces the default only on the failure page and only when non-empty; on
        // the Wi-Fi page it is ignored.
        if (!wifi && !TextUtils.isEmpty(givenTitle)) {
            title.setText(givenTitle);
        }
        String givenMessage = getIntent().getStringExtra(EXTRA_MESSAGE);
        // A null message becomes ""; the line is hidden when the message is null or empty.
        message.setText(givenMessage == null ? "" : givenMessage);
        message.setVisibility(TextUtils.isEmpty(givenMessage) ? View.GONE : View.VISIBLE);
        mSsid.setVisibility(wifi ? View.VISIBLE : View.GONE);
        mPassword.setVisibility(wifi ? View.VISIBLE : View.GONE);
        connect.setVisibility(wifi ? View.VISIBLE : View.GONE);
        retry.setVisibility(wifi ? View.GONE : View.VISIBLE);
        feedback.setVisibility(wifi ? View.GONE : View.VISIBLE);

        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, so "   " counts as empty and only shows the toast; the
                // password is passed untrimmed and may be empty.
                String ssid = mSsid.getText().toString().trim();
                if (TextUtils.isEmpty(ssid)) {
                    Toast.makeText(DeviceAddManagerActivity.this, R.string.deviceadd_manager_wifi_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                // With no Wi-Fi listener a valid click does nothing and the page stays open.
                if (manager.mConnectWIFIListener != null) {
                    manager.mConnectWIFIListener.startConnectWIFI(ssid, mPassword.getText().toString());
                }
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a retry listener, retry just closes the page; with one, the page stays
                // open unless the listener closes it.
                if (manager.mRetryListener != null) {
                    manager.mRetryListener.onClick(v);
                } else {
                    finish();
                }
            }
        });
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manager.mFeedbackListener != null) {
                    manager.mFeedbackListener.onClick(v);
                }
                // Feedback always closes the page, after the listener, if any, has run.
                finish();
            }
        });
        findViewById(R.id.device_add_manager_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back goes through onBackPressed, so it and the system back both
                // reach the back listener.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        DeviceAddManager manager = DeviceAddManager.getInstance();
        if (manager.mBackListener != null) {
            // The listener gets the back button's view even when the system back key was pressed;
            // the page then closes through super.
            manager.mBackListener.onClick(findViewById(R.id.device_add_manager_back));
        }
        super.onBackPressed();
    }
}
