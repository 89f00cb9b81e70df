/*
 * Image view that measures itself as a square, with the side capped at the ilop_mine_max_size
 * dimension.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.aliyun.iot.ilop.page.mine.R;

public class SquareImageView extends androidx.appcompat.widget.AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int maxSize = getResources().getDimensionPixelOffset(R.dimen.ilop_mine_max_size);
        // With only the width exact, the side is that width, capped. For example, exact width
        // 200px with max 150 gives 150x150, and width 100 gives 100x100. Height-only exact works
        // the same way.
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            if (widthSize > maxSize)
                setMeasuredDimension(maxSize, maxSize);
            else
                setMeasuredDimension(widthSize, widthSize);
        } else if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
            if (heightSize > maxSize)
                setMeasuredDimension(maxSize, maxSize);
            else
                setMeasuredDimension(heightSize, heightSize);
        } else {
            // When both or neither dimension is exact, the parent class's measurement is kept, so
            // the view may not be square.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
