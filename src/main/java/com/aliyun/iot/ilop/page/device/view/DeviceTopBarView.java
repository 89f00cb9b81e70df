/*
 * Builds a top bar from a layout resource, with a back container, a title and a right-hand text,
 * and exposes them as public fields. A caller sets both texts and one listener through
 * setDeviceTopBar, which sends back taps to onLeftClick and right-text taps to onRightClick;
 * updateTitle and setDeviceRightText change a text alone.
 */
package com.aliyun.iot.ilop.page.device.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.device.R;

public class DeviceTopBarView extends LinearLayout {

    public FrameLayout ivTopbarBack;
    public TextView tvTopbarTitle;
    public TextView tvTopBarRight;

    public DeviceTopBarView(Context context) {
        super(context);
        this.initView(context);
    }

    public DeviceTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public DeviceTopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }


    private void initView(Context context) {
        // Inflates into this view itself, so the three lookups below must run after it; every
        // constructor goes through here, so the fields are set however the view is created.
        inflate(context, R.layout.device_view_topbar, this);
        ivTopbarBack = findViewById(R.id.topbar_back_container_rl);
        tvTopbarTitle = findViewById(R.id.tv_topbar_title);
        tvTopBarRight = findViewById(R.id.tv_topbar_right);
    }

    public void setDeviceRightText(String rightText) {
        // Null and empty input both become an empty string.
        tvTopBarRight.setText(TextUtils.isEmpty(rightText) ? "" : rightText);
    }

    /**
     * 设置topbar
     *
     * @param title     topbar的标题
     * @param rightText 右边按钮文字
     * @param listener  左边和右边的监听
     */
    public void setDeviceTopBar(String title, String rightText,
                                final RightTextListener listener) {
        // Both click handlers capture the listener, so it must be non-null or a tap throws;
        // calling this method again replaces both handlers.
        ivTopbarBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeftClick();
            }
        });

        updateTitle(title);
        tvTopBarRight.setText(TextUtils.isEmpty(rightText) ? "" : rightText);
        tvTopBarRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightClick();
            }
        });
    }

    public void updateTitle(String text) {
        tvTopbarTitle.setText(TextUtils.isEmpty(text) ? "" : text);
    }


    public interface RightTextListener {
        void onLeftClick();
        void onRightClick();
    }
}
