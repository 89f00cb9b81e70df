/*
 * ViewGroup base that clips its whole drawing to rounded corners kept in a RoundCornerHelper. Size
 * changes and each call to invalidate() rebuild the helper's clip path, and draw clips to that
 * path only while clipBackground is set. Subclasses still supply the layout.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class RoundedViewGroup extends ViewGroup {
    public RoundCornerHelper helper;

    public RoundedViewGroup(Context context) {
        this(context, null);
    }

    public RoundedViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        helper = new RoundCornerHelper();
        // Attributes are read before any size is known, so the clip path has no usable shape until
        // onSizeChanged sets the bounds.
        helper.loadAttributes(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore bracket the clip so that it does not carry over to anything drawn on
        // the same canvas afterwards.
        if (helper.clipBackground) {
            canvas.save();
            canvas.clipPath(helper.clipPath);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    /**
     * The getters return the x radius of each corner pair; the setters below write x and y
     * together, so both stay equal when changed through this API.
     */
    public float getBottomLeftRadius() {
        return helper.radii[6];
    }

    public float getBottomRightRadius() {
        return helper.radii[4];
    }

    public float getTopLeftRadius() {
        return helper.radii[0];
    }

    public float getTopRightRadius() {
        return helper.radii[2];
    }

    @Override
    public void invalidate() {
        // helper is assigned only after the super constructor returns, so any invalidate during
        // construction finds it null and skips the path update.
        if (helper != null) {
            helper.updateClipPath(this);
        }
        super.invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds must be set before the path is rebuilt, because updateClipPath reads its size
        // from them.
        helper.updateBounds(this, w, h);
    }

    public void setBottomLeftRadius(int radius) {
        helper.radii[6] = helper.radii[7] = radius;
        invalidate();
    }

    public void setBottomRightRadius(int radius) {
        helper.radii[4] = helper.radii[5] = radius;
        invalidate();
    }

    public void setClipBackground(boolean clipBackground) {
        helper.clipBackground = clipBackground;
        invalidate();
    }

    /**
     * Writes all eight entries, replacing any per-corner values loaded from attributes.
     */
    public void setRadius(int radius) {
        for (int i = 0; i < helper.radii.length; i++) {
            helper.radii[i] = radius;
        }
        invalidate();
    }

    public void setTopLeftRadius(int radius) {
        helper.radii[0] = helper.radii[1] = radius;
        invalidate();
    }

    public void setTopRightRadius(int radius) {
        helper.radii[2] = helper.radii[3] = radius;
        invalidate();
    }
}
