/*
 * Paints one anti-aliased circle in the colour set through setBackColor, centred and sized to the
 * view's shorter side.
 */
package com.aliyun.iot.ilop.page.device.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round button face of the device's bottom menu, filled with the colour it is given.
 */
public class DeviceRoundView extends View {
    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DeviceRoundView(Context context) {
        this(context, null);
    }

    public DeviceRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A minimum of 48dp per side, converted to pixels by screen density; at density 3.0 that
        // is 144 px.
        setMinimumWidth((int) (48 * getResources().getDisplayMetrics().density));
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
    }

    public void setBackColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public int getBackColor() {
        return mPaint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the shorter side so the circle fits; a 200x120 view gets a 60 px
        // circle centred at (100, 60).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
    }
}
