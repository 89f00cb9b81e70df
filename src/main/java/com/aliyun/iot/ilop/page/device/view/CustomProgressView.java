/*
 * Draws a filled rectangle whose width is the stored count's share of MAX_COUNT. setCurrentCount
 * clamps the value and requests a redraw through postInvalidate.
 */
package com.aliyun.iot.ilop.page.device.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.aliyun.iot.ilop.page.device.R;

/**
 * A bar that fills from the left to the count it is given (0 to 100), from any thread.
 */
public class CustomProgressView extends View {
    public static final int MAX_COUNT = 100;
    public int mCurrentCount;
    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomProgressView(Context context) {
        this(context, null);
    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.device_color_1FD06C));
    }

    public void setCurrentCount(int count) {
        // Clamped to 0..100: 150 becomes 100 and -5 becomes 0. postInvalidate queues the redraw on
        // the UI thread, which is why any thread may call this.
        mCurrentCount = Math.max(0, Math.min(MAX_COUNT, count));
        postInvalidate();
    }

    public int getCurrentCount() {
        return mCurrentCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A view 300 px wide with a count of 40 fills 300*40/100f = 120 px. The float divisor
        // keeps the fractional width.
        canvas.drawRect(0, 0, getWidth() * mCurrentCount / (float) MAX_COUNT, getHeight(), mPaint);
    }
}
