/*
 * Compound view for a send test: it inflates its layout, routes taps on the device row and the
 * start and stop buttons to an IViewOnClick, reads interval and total values from two text fields,
 * and shows total, success and fail counts plus a rate string. The owner sets the callback with
 * setOnClick, shows the chosen device with setConnectDevice, can lock the inputs with
 * setInputFocusable, and reports progress through sendResult.
 */
package com.aliyun.iot.aep.page.debug.coap.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aliyun.iot.aep.page.debug.R;

public class ViewSend extends LinearLayout {
    public EditText etTotalTime;
    public EditText etIntervalTime;

    public TextView tvTotalCount;
    public TextView tvSuccessCount;
    public TextView tvFailCount;
    public TextView tvSuccessRate;

    public LinearLayout llOnclick;
    public TextView tvSelectDevice;

    public Button btnStart;
    public Button btnStop;

    public IViewOnClick mIViewOnClick;

    public ViewSend(Context context) {
        super(context);
        initView(context);
    }

    public ViewSend(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors call this, so views built in code or from XML get the same children and
     * listeners; inflate attaches the layout to this view, which lets findViewById find the
     * children.
     */
    private void initView(Context context) {
        LinearLayout.inflate(context, R.layout.view_coap_send, this);

        etTotalTime = findViewById(R.id.et_total_time);
        etIntervalTime = findViewById(R.id.et_interval_time);
        llOnclick = findViewById(R.id.ll_onclick);
        tvSelectDevice = findViewById(R.id.tv_select_device);
        tvTotalCount = findViewById(R.id.tv_total_count);
        tvSuccessCount = findViewById(R.id.tv_success_count);
        tvFailCount = findViewById(R.id.tv_fail_count);
        tvSuccessRate = findViewById(R.id.tv_success_rate);
        btnStart = findViewById(R.id.btn_start);
        btnStop = findViewById(R.id.btn_stop);

        // mIViewOnClick is used without a null check, so setOnClick must be called before the user
        // can tap.
        llOnclick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIViewOnClick.onSelectDevice();
            }
        });

        btnStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIViewOnClick.onStart();
            }
        });
        btnStop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIViewOnClick.onStop();
            }
        });
    }

    /**
     * Blank input gives 0, and " 1000 " gives 1000; text that is not a number, or a number beyond
     * int range, makes Integer.parseInt throw NumberFormatException.
     */
    public Integer getTimeInterval() {
        String timeInterval = etIntervalTime.getText().toString().trim();
        return TextUtils.isEmpty(timeInterval) ? 0 : Integer.parseInt(timeInterval);
    }

    public Integer getTimeTotal() {
        String timeTotal = etTotalTime.getText().toString().trim();
        return TextUtils.isEmpty(timeTotal) ? 0 : Integer.parseInt(timeTotal);
    }

    /**
     * Each count is joined with an empty string because TextView.setText(int) would read a bare
     * int as a string resource ID.
     */
    public void sendResult(int totalCount, int successCount, int failCount, String successRate) {
        tvTotalCount.setText(totalCount + "");
        tvSuccessCount.setText(successCount + "");
        tvFailCount.setText(failCount + "");
        tvSuccessRate.setText(successRate);
    }

    /**
     * With nickName "Lamp" and deviceName "d1", the text is the fixed label followed by Lamp(d1).
     */
    public void setConnectDevice(String deviceName, String nickName) {
        tvSelectDevice.setText("选中设备: " + nickName + "(" + deviceName + ")");
    }

    /**
     * Both focus flags have to change for touch editing to be blocked or allowed again; when the
     * fields are re-enabled, the total field takes focus.
     */
    public void setInputFocusable(boolean focusable) {
        etTotalTime.setFocusable(focusable);
        etTotalTime.setFocusableInTouchMode(focusable);
        etIntervalTime.setFocusable(focusable);
        etIntervalTime.setFocusableInTouchMode(focusable);
        if (focusable) {
            etTotalTime.requestFocus();
        }
    }

    public void setOnClick(IViewOnClick iViewOnClick) {
        this.mIViewOnClick = iViewOnClick;
    }
}
