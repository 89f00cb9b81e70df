/*
 * Redraws a centred square scan frame on every onDraw: it dims the area outside, strokes the
 * border, fills eight corner bars, advances the scan line, and draws an optional tip. It then
 * schedules a redraw of the square itself 30 ms later, which keeps the animation running. The
 * setters only store style values and invalidate the view, and the next frame picks them up.
 */
package com.aliyun.iot.aep.page.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The frame drawn over the camera preview while scanning a code: the dimmed outside, the square's
 * border and corners, the scan line sweeping down, and a tip under the square.
 */
public class ViewScanView extends View {

    /**
     * One paint is reused for every step. Each step sets the style and colour it needs before
     * drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();

    private int cornerColor = Color.WHITE;
    /**
     * Corner bar thickness in pixels. cornerLengthRatio is the bar length as a fraction of the
     * square's side.
     */
    private int cornerWidth = 8;
    private float cornerLengthRatio = 0.15f;
    private int boundaryColor = Color.LTGRAY;
    private int boundaryWidth = 2;
    /** 1: a line, 2: a band filled with the scan colour. */
    private int scanStyle = 1;
    /**
     * Cyan at alpha 0x1f, so the band or line stays faint over the preview.
     */
    private int scanColor = Color.argb(0x1f, 0x00, 0xC1, 0xDE);
    /**
     * Offset of the scan line below the square's top in pixels. It is advanced inside onDraw.
     */
    private int scanPosition;
    private String tip;
    /**
     * Distance in pixels from the square's bottom to the tip text baseline.
     */
    private float tipMarginTop;
    private int tipColor = Color.WHITE;
    /**
     * Paint.setTextSize takes raw pixels, so this value is not scaled for sp.
     */
    private int tipTextSize = 14;

    public ViewScanView(Context context) {
        super(context);
    }

    public ViewScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerBoundaryStyle(int color, int width, float lengthRatio) {
        cornerColor = color;
        cornerWidth = width;
        cornerLengthRatio = lengthRatio;
        invalidate();
    }

    public void setBoundaryStyle(int color, int width) {
        boundaryColor = color;
        boundaryWidth = width;
        invalidate();
    }

    public void setScanStyle(int style) {
        scanStyle = style;
        invalidate();
    }

    public void setScancolor(int color) {
        scanColor = color;
        invalidate();
    }

    public void setScanTip(String tip, float marginTop, int color, int textSize) {
        this.tip = tip;
        tipMarginTop = marginTop;
        tipColor = color;
        tipTextSize = textSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Example: 1080×1920 gives side 720, left 180 and top 600, so the square spans x 180..900
        // and y 600..1320.
        int side = Math.min(width, height) * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        frame.set(left, top, left + side, top + side);

        paint.setStyle(Paint.Style.FILL);
        // The four rectangles cover everything outside the square without overlap: full-width
        // strips above and below, and side strips beside it, all at 50% black.
        paint.setColor(Color.argb(0x80, 0, 0, 0));
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        // A stroke is centred on the rectangle edge, so half the border width falls outside the
        // square.
        paint.setStrokeWidth(boundaryWidth);
        paint.setColor(boundaryColor);
        canvas.drawRect(frame, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(cornerColor);
        // Example: side 720 and ratio 0.15 give 108 px bars. Each corner gets a horizontal bar of
        // length × cornerWidth and a vertical bar of cornerWidth × length.
        int length = (int) (side * cornerLengthRatio);
        canvas.drawRect(frame.left, frame.top, frame.left + length, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + length, paint);
        canvas.drawRect(frame.right - length, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + length, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + length, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - length, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - length, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - length, frame.right, frame.bottom, paint);

        paint.setColor(scanColor);
        // The line moves 8 px per frame and wraps at the side. With side 720 it goes 0, 8, … 712,
        // then back to 0, so its speed follows the redraw rate.
        scanPosition = (scanPosition + 8) % side;
        // Style 2 fills from the top down to the position, a band that grows and then restarts.
        // Any other value draws a 4 px line.
        if (scanStyle == 2) {
            canvas.drawRect(frame.left, frame.top, frame.right, frame.top + scanPosition, paint);
        } else {
            canvas.drawRect(frame.left, frame.top + scanPosition, frame.right, frame.top + scanPosition + 4, paint);
        }

        if (tip != null) {
            paint.setColor(tipColor);
            paint.setTextSize(tipTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // The tip is centred horizontally on the view, and the y value is its baseline.
            canvas.drawText(tip, width / 2f, frame.bottom + tipMarginTop, paint);
        }
        // Only the square is invalidated, at about 33 redraws a second. The dim area and tip
        // outside it are repainted only when the whole view is invalidated.
        postInvalidateDelayed(30, frame.left, frame.top, frame.right, frame.bottom);
    }
}
