/*
 * Clips the layout's child content to rounded corners, each with its own radius. dispatchDraw
 * draws the children into an offscreen layer, then fills each corner's path with a DST_OUT paint,
 * which erases the layer's pixels there. restore then composites the layer back onto the canvas. A
 * corner with radius 0 is left square.
 */
package com.aliyun.iotx.linkvisual.page.ipc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aliyun.iotx.linkvisual.page.ipc.R;

public class RoundAngleLinearLayout extends LinearLayout {

    public float topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius;
    public Paint cornerPaint, layerPaint;

    public RoundAngleLinearLayout(Context context) {
        this(context, null);
    }

    public RoundAngleLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each corner's attribute falls back to the shared radius attribute, which itself defaults to
     * 0; with no attributes all radii stay 0 and nothing is clipped.
     */
    public RoundAngleLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleLinearLayout);

            float radiusDefault = a.getDimension(R.styleable.RoundAngleLinearLayout_radius, 0f);
            topLeftRadius = a.getDimension(R.styleable.RoundAngleLinearLayout_topLeftRadius, radiusDefault);
            topRightRadius = a.getDimension(R.styleable.RoundAngleLinearLayout_topRightRadius, radiusDefault);
            bottomLeftRadius = a.getDimension(R.styleable.RoundAngleLinearLayout_bottomLeftRadius, radiusDefault);
            bottomRightRadius = a.getDimension(R.styleable.RoundAngleLinearLayout_bottomRightRadius, radiusDefault);
            a.recycle();
        }

        // DST_OUT keeps destination pixels scaled by one minus the source alpha, so only the
        // paint's full alpha matters, not its white colour.
        cornerPaint = new Paint();
        cornerPaint.setColor(0xFFFFFFFF);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Plain paint for the offscreen layer, so restore composites it normally.
        layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }

    /**
     * The path runs from (0, r) to the corner and along the top to (r, 0), then adds a quarter arc
     * of the 2r-square oval from -90 sweeping back to 180 degrees; e.g. r = 16 uses oval (0, 0,
     * 32, 32).
     */
    private void drawTopLeftCorner(Canvas canvas) {

        if (topLeftRadius > 0) {
            Path path = new Path();
            path.moveTo(0, topLeftRadius);
            path.lineTo(0, 0);
            path.lineTo(topLeftRadius, 0);
            path.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), -90, -90, true);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    private void drawTopRightCorner(Canvas canvas) {
        if (topRightRadius > 0) {

            int width = getWidth();

            Path path = new Path();
            path.moveTo(width - topRightRadius, 0);
            path.lineTo(width, 0);
            path.lineTo(width, topRightRadius);
            // The arc starts at 0 degrees, the oval's right point (width, r), and sweeps -90 to
            // its top point (width - r, 0).
            path.arcTo(new RectF(width - topRightRadius * 2, 0, width, topRightRadius * 2), 0, -90, true);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    private void drawBottomLeftCorner(Canvas canvas) {
        if (bottomLeftRadius > 0) {

            int height = getHeight();

            Path path = new Path();
            path.moveTo(0, height - bottomLeftRadius);
            path.lineTo(0, height);
            path.lineTo(bottomLeftRadius, height);
            // The arc starts at 90 degrees, the bottom point (r, height), and sweeps 90 to the
            // left point (0, height - r).
            path.arcTo(new RectF(0, height - bottomLeftRadius * 2, bottomLeftRadius * 2, height), 90, 90, true);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    private void drawBottomRightCorner(Canvas canvas) {
        if (bottomRightRadius > 0) {

            int height = getHeight();
            int width = getWidth();

            Path path = new Path();
            path.moveTo(width - bottomRightRadius, height);
            path.lineTo(width, height);
            path.lineTo(width, height - bottomRightRadius);
            // The arc starts at 0 degrees, (width, height - r), and sweeps 90 to the bottom point
            // (width - r, height).
            path.arcTo(new RectF(width - bottomRightRadius * 2, height - bottomRightRadius * 2, width, height), 0, 90, true);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {

        RectF rectF = new RectF(0, 0, getWidth(), getHeight());

        // The layer gives DST_OUT its own pixels to erase; drawn straight onto the canvas, it
        // would also remove what the parent drew underneath. The background is drawn before
        // dispatchDraw, so it stays unclipped.
        canvas.saveLayer(rectF, layerPaint, Canvas.ALL_SAVE_FLAG);

        super.dispatchDraw(canvas);

        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);
        // Composites the layer, with its corners now transparent, onto the canvas.
        canvas.restore();
    }
}
