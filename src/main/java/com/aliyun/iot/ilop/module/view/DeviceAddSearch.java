/*
 * Wraps an inflated search box whose text field works in one of two modes, chosen by which
 * setDeviceAddSearch overload is called. The DeviceAddToUrlListener overload turns the field into
 * a non-editable tap target that calls onToSearchUrl. The DeviceSearchInputListener overload makes
 * it editable, focuses it and reports the full text after every change. Every constructor calls
 * initView, so etName exists before either overload is used.
 */
package com.aliyun.iot.ilop.module.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.aliyun.iot.ilop.page.device.add.R;

/**
 * 设备搜索框
 */
public class DeviceAddSearch extends LinearLayout {
    public boolean isEdit;
    public EditText etName;

    public DeviceAddSearch(Context context) {
        super(context);
        initView(context);
    }

    public DeviceAddSearch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceAddSearch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The layout is inflated straight into this view as its child, and etName is then found inside
     * it.
     */
    private void initView(Context mContext) {
        DeviceAddSearch.inflate(mContext, R.layout.deviceadd_device_search, DeviceAddSearch.this);
        etName = findViewById(R.id.et_name);
    }


    public void setDeviceAddSearch(DeviceAddToUrlListener deviceAddToUrlListener) {
        // With focus and cursor off, a tap goes to the click listener and does not start editing.
        // The listener must be non-null because it is called on every tap.
        etName.setCursorVisible(false);
        etName.setFocusable(false);
        etName.setFocusableInTouchMode(false);
        etName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                deviceAddToUrlListener.onToSearchUrl();
            }
        });
    }

    public void setDeviceAddSearch(DeviceSearchInputListener deviceSearchInputListener) {
        etName.setFocusable(true);
        etName.setCursorVisible(true);
        etName.setFocusableInTouchMode(true);
        // Focus is requested right away, so the field is ready for typing as soon as this mode is
        // set.
        etName.requestFocus();

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called after every edit, deletions included, with the whole current text.
                // Clearing the field sends an empty string.
                deviceSearchInputListener.onSearchInput(s.toString());
            }
        });


    }

    public interface DeviceAddToUrlListener {
        void onToSearchUrl();
    }

    public interface DeviceSearchInputListener {
        void onSearchInput(String searchStr);
    }
}
