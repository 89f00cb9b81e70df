/*
 * Builds its three children in code, top to bottom: back button, title and description. They are
 * kept in final fields, and callers fill them through the setters or reach the views through the
 * getters. The description starts hidden.
 */
package com.aliyun.iot.utils.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.ilop.component.base.R;

/**
 * The title block of the account pages: a back button, a large title and a description below it.
 * Type 0 shows the back arrow, type 1 hides it.
 */
public class OATitleBar extends LinearLayout {

    private final ImageView mBtnBack;
    private final TextView mTitle;
    private final TextView mDesc;

    public OATitleBar(Context context) {
        this(context, null);
    }

    public OATitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Sizes are given in dp and turned into pixels for the screen, so the bar keeps its
        // proportions on any density.
        int padding = dp(16);
        setPadding(padding, dp(8), padding, dp(8));

        mBtnBack = new ImageView(context);
        mBtnBack.setImageResource(R.drawable.ali_sdk_openaccount_back);
        mBtnBack.setContentDescription("back");
        addView(mBtnBack, new LayoutParams(dp(32), dp(32)));

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mTitle.setTextColor(0xFF333333);
        mTitle.setGravity(Gravity.START);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp(12);
        addView(mTitle, titleParams);

        mDesc = new TextView(context);
        mDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mDesc.setTextColor(0xFF999999);
        mDesc.setVisibility(GONE);
        LayoutParams descParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descParams.topMargin = dp(6);
        addView(mDesc, descParams);
    }

    private int dp(int value) {
        // applyDimension multiplies by the screen density, and the cast drops the fraction: 16 dp
        // at density 2.625 is 42.0, so 42 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setType(int type) {
        // Only 0 shows the button; 1 and any other value hide it, and GONE also frees its 32 dp of
        // height.
        mBtnBack.setVisibility(type == 0 ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setDesc(String desc) {
        mDesc.setText(desc);
        // Null or empty text sets GONE, so the description's 6 dp top margin leaves no gap under
        // the title.
        mDesc.setVisibility(TextUtils.isEmpty(desc) ? GONE : VISIBLE);
    }

    /**
     * In pixels.
     */
    public void setTitleSize(float size) {
        // Pixels, unlike the 24 sp set in the constructor, so a value from getDimension can be
        // passed straight in.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        mBtnBack.setOnClickListener(listener);
    }

    public TextView getmTitle() {
        return mTitle;
    }

    public TextView getmDesc() {
        return mDesc;
    }

    public ImageView getmBtnBack() {
        return mBtnBack;
    }
}
