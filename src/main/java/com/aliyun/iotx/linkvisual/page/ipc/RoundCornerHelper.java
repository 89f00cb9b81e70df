/*
 * Holds the per-corner radii and clip state for a rounded view, and rebuilds a rounded clip path
 * and a matching region from the view's size and padding. loadAttributes must run before
 * updateBounds or updateClipPath, since it creates bounds, clipPath, clipRegion and paint.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

public class RoundCornerHelper {
    /**
     * Eight values in Path.addRoundRect order: x and y radius pairs for top-left, top-right,
     * bottom-right, then bottom-left.
     */
    public float[] radii;
    public RectF bounds;
    public Path clipPath;
    public boolean clipBackground;

    public Paint paint;
    public Region clipRegion;

    /**
     * clipBackground starts true here, but loadAttributes resets it to the attribute value, which
     * defaults to false.
     */
    public RoundCornerHelper() {
        radii = new float[8];
        clipBackground = true;
    }

    public void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RGroupView);
        clipBackground = a.getBoolean(R.styleable.RGroupView_clip_background, false);

        // The general corner radius is the fallback for each absent per-corner attribute, so one
        // attribute rounds all corners and the per-corner attributes override it.
        int defaultRadius = a.getDimensionPixelSize(R.styleable.RGroupView_round_corner, 0);
        int topLeftRadius = a.getDimensionPixelSize(R.styleable.RGroupView_round_corner_top_left, defaultRadius);
        int topRightRadius = a.getDimensionPixelSize(R.styleable.RGroupView_round_corner_top_right, defaultRadius);
        int bottomLeftRadius = a.getDimensionPixelSize(R.styleable.RGroupView_round_corner_bottom_left,
                defaultRadius);
        int bottomRightRadius = a.getDimensionPixelSize(R.styleable.RGroupView_round_corner_bottom_right,
                defaultRadius);
        a.recycle();

        radii[0] = radii[1] = topLeftRadius;
        radii[2] = radii[3] = topRightRadius;
        radii[4] = radii[5] = bottomRightRadius;
        radii[6] = radii[7] = bottomLeftRadius;

        bounds = new RectF();
        clipPath = new Path();

        clipRegion = new Region();

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    public void updateBounds(View view, int w, int h) {
        bounds.set(0, 0, w, h);
        updateClipPath(view);
    }

    public void updateClipPath(View view) {
        // Dimensions come from the last updateBounds call; before any such call they are 0.
        int w = (int) bounds.width();
        int h = (int) bounds.height();

        RectF innerRect = new RectF();

        innerRect.left = view.getPaddingLeft() + view.getScrollX();
        innerRect.top = view.getPaddingTop();
        innerRect.right = w - view.getPaddingRight() + view.getScrollX();
        innerRect.bottom = h - view.getPaddingBottom();

        clipPath.reset();
        clipPath.addRoundRect(innerRect, radii, Path.Direction.CW);

        // update the clip region from the rounded path
        Region r1 = new Region((int) innerRect.left, (int) innerRect.top, (int) innerRect.right, (int) innerRect.bottom);
        // Bounding the region by the inner rect keeps only the pixels of the rounded shape inside
        // the padded area.
        clipRegion.setPath(clipPath, r1);
    }
}
