/*
 * Sizes a FrameLayout to a fixed width-to-height ratio. The ratio comes from the
 * ratioFrameLayoutRATIO XML attribute (default 1) or from setRATIO. onMeasure works out the free
 * side from whichever side the parent fixes exactly. When neither side is exact, normal
 * FrameLayout measuring applies.
 */
package com.aliyun.iot.ilop.page.scene.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.aliyun.iot.ilop.scene.R;

public class RatioFrameLayout extends FrameLayout {
    /**
     * Width divided by height. The field is public, so writing it directly skips the relayout that
     * setRATIO requests.
     */
    public float RATIO = 1F;

    public RatioFrameLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        // Views built in code pass null attrs and keep the default ratio of 1.
        if (null != attrs) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout);
            RATIO = ta.getFloat(R.styleable.RatioFrameLayout_ratioFrameLayoutRATIO, 1F);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Children are measured against the parent's original specs, not against the size
                // this layout then sets for itself.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        int widthMsodeSize = MeasureSpec.getMode(widthMeasureSpec);
        int heightMsodeSize = MeasureSpec.getMode(heightMeasureSpec);
        // Width wins when both sides are exact. For example, a width of 300 with RATIO 1.5 gives a
        // height of 300 / 1.5 = 200, and the int cast drops any fraction.
        if (widthMsodeSize == MeasureSpec.EXACTLY) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(widthSize, (int) (((float) widthSize) / RATIO));
        } else if (heightMsodeSize == MeasureSpec.EXACTLY) {
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension((int) (((float) heightSize) * RATIO), heightSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setRATIO(float ratio) {
        RATIO = ratio;
        // requestLayout measures the view again, so the new ratio sizes it.
        requestLayout();
        postInvalidate();
    }
}
