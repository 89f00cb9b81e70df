/*
 * Footer FrameLayout that inflates a layout with a title, a nested InstructionView and a second
 * text view into itself. Callers fill the title and instruction text through setCt, or clear and
 * shrink the second text view through setIFTTT. Every constructor calls init, which binds the
 * three child views that both setters rely on.
 */
package com.aliyun.iot.ilop.page.page_third_party_service.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.iot.ilop.page.page_third_party_service.R;

/**
 * 天猫精灵教程提示
 */
public class TmallGenieFootItem extends FrameLayout {

    public InstructionView ct1;
    public TextView titleTv;
    public TextView tvControl;

    public void init() {
        FrameLayout.inflate(getContext(), R.layout.ilop_mine_tmall_genie_foot_item, this);
        ct1 = (InstructionView) this.findViewById(R.id.mine_tm_foot_item_ct1);
        titleTv = (TextView) this.findViewById(R.id.mine_tm_foot_item_title_tv);
        tvControl = (TextView) this.findViewById(R.id.mine_tm_foot_item_controlled_device_tv);
    }

    /**
     * The first argument becomes the title and the second goes to the nested InstructionView; the
     * parameter ct1 shadows the field, hence this.ct1.
     */
    public void setCt(String tvControlledC, String ct1) {
        this.ct1.setContent(ct1);
        titleTv.setText(tvControlledC);
    }

    public void setIFTTT() {
        tvControl.setText("");
        // Empties the text and fixes its height at 20dp converted to pixels for the current
        // screen, e.g. 40px at density 2.0, with wrap-content width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        tvControl.setLayoutParams(params);
    }

    public TmallGenieFootItem(@NonNull Context context) {
        super(context);
        init();
    }

    public TmallGenieFootItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TmallGenieFootItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
