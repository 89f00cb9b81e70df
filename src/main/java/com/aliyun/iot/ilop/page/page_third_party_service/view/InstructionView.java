/*
 * Custom FrameLayout that inflates a layout holding one text view into itself and shows the string
 * passed to setContent.
 */
package com.aliyun.iot.ilop.page.page_third_party_service.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.iot.ilop.page.page_third_party_service.R;

/**
 * 说明文字
 */
public class InstructionView extends FrameLayout {

    public TextView firstCtTv;

    /**
     * Called from all three constructors, so firstCtTv is bound before any setContent call;
     * inflating with this as root adds the layout as this view's child.
     */
    public void init() {
        FrameLayout.inflate(getContext(), R.layout.ilop_mine_tmall_instruction_item, this);
        firstCtTv = (TextView) this.findViewById(R.id.mine_tm_instruction_ct1_tv);
    }

    /**
     * Relies on init having run; the text is replaced, not appended.
     */
    public void setContent(String first) {
        firstCtTv.setText(first);
    }

    public InstructionView(@NonNull Context context) {
        super(context);
        init();
    }

    public InstructionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InstructionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
