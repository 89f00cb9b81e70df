/*
 * Builds a toolbar with a back button, a title and a scan icon from an inflated layout, wired
 * through one of two setters. setTopBar connects both back and scan to one TopBarListener.
 * setTopBarBack connects only back and hides the scan icon. The views are looked up once in
 * initView, which every constructor calls.
 */
package com.aliyun.iot.ilop.module.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.device.add.R;

public class DeviceTopBar extends RelativeLayout {

    public FrameLayout mBack;
    public TextView mTitle;
    public ImageView mScan;

    public DeviceTopBar(Context context) {
        super(context);
        initView(context);
    }

    public DeviceTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context mContext) {
        DeviceTopBar.inflate(mContext, R.layout.deviceadd_view_tool_bar, DeviceTopBar.this);
        mBack = findViewById(R.id.deviceadd_top_bar_back_fl);
        mTitle = findViewById(R.id.deviceadd_top_bar_title_tv);
        mScan = findViewById(R.id.deviceadd_iv_scan);
    }


    /**
     * The listener is captured by both click handlers and called on each click, so it must not be
     * null.
     */
    public void setTopBar(String title, final TopBarListener topBarListener) {
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                topBarListener.onBack();
            }
        });
        // A null or empty title is shown as blank text instead of being passed through.
        mTitle.setText(TextUtils.isEmpty(title) ? "" : title);

        mScan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                topBarListener.onScan();
            }
        });
    }

    public void setTopBarBack(String title, final TopbarBackListener topbarBackListener) {
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                topbarBackListener.onBack();
            }
        });
        mTitle.setText(TextUtils.isEmpty(title) ? "" : title);

        // GONE removes the icon from layout as well as from view, so it takes no space. A scan
        // listener set by an earlier setTopBar call stays attached, but the icon cannot be tapped.
        mScan.setVisibility(GONE);
    }

    public interface TopBarListener {
        void onBack();

        void onScan();
    }

    public interface TopbarBackListener {
        void onBack();

    }
}
