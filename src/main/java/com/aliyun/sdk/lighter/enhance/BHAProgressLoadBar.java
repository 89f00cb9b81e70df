/*
 * Draws a circular progress ring. The constructor sets up two stroke paints of the same width, a
 * light grey track and a blue arc. setProgress limits the value to 0-100 and asks for a redraw.
 * onDraw fits an oval inside the view and draws the full track, then the arc for the progress.
 */
package com.aliyun.sdk.lighter.enhance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The preload dialog's ring: a grey track and the progress (0-100) drawn over it in blue.
 */
public class BHAProgressLoadBar extends View {
    public int progress = 0;
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();

    public BHAProgressLoadBar(Context context) {
        this(context, null);
    }

    public BHAProgressLoadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels; at a density of 2 the stroke is 8 px.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(0x1F, 0x6F, 0xEB));
    }

    public void setProgress(int progress) {
        // Clamps the value: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the oval by half the stroke so the stroke is not cut off at the view's edges.
        float half = trackPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise; a progress of 25 sweeps 90
        // degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
    }
}
