package com.aliyun.iot.ilop.page.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Draws concentric circles that expand from the center and fade out.
 */
public class WaveView extends View {

    /**
     * Maximum radius of a circle
     */
    public float mMaxRadius;
    /**
     * Preset maximum radius ratio
     */
    public float mMaxRadiusRate = 0.85f;
    /**
     * duration to the circle zoom to the max
     */
    public long mDuration = 2000;
    /**
     * Initial radius
     */
    public float mInitialRadius;
    /**
     * Minimum interval between two new circles, in ms
     */
    public int mSpeed = 1000;
    /**
     * Each circle's alpha is set on this paint at draw time, which overrides any alpha in the
     * color given to setColor.
     */
    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Circles collection
     */
    public List<Circle> mCircleList = new ArrayList<Circle>();
    /**
     * Starts at 0, so the first newCircle call always creates a circle.
     */
    public long mLastCreateTime;
    public boolean mMaxRadiusSet;

    /**
     * Whether wave show
     */
    public boolean mIsRunning;
    /**
     * Interpolator for the growth of the radius and the fading
     */
    public Interpolator mInterpolator = new LinearInterpolator();

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveView(Context context) {
        super(context);
    }

    /**
     * Create a new circle
     */
    private void newCircle() {
        long currentTime = System.currentTimeMillis();
        // Throttle: if the last circle was made at 1000 ms and this call comes at 1800 ms with
        // mSpeed 1000, no circle is added.
        if (currentTime - mLastCreateTime < mSpeed) {
            return;
        }

        Circle circle = new Circle();
        mCircleList.add(circle);
        // Starts the draw loop; onDraw keeps rescheduling itself from here.
        invalidate();
        mLastCreateTime = currentTime;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Circle circle;
        Iterator<Circle> iterator = mCircleList.iterator();
        while (iterator.hasNext()) {
            circle = iterator.next();
            float radius = circle.getCurrentRadius();

            // A circle is drawn only within mDuration of its creation. Removing through the
            // iterator avoids a ConcurrentModificationException.
            if (System.currentTimeMillis() - circle.mCreateTime < mDuration) {
                mPaint.setAlpha(circle.getAlpha());
                // Integer division centres on whole pixels; a width of 101 gives 50.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, mPaint);
            } else {
                iterator.remove();
            }
        }
        // Redraws about every 10 ms while circles remain. After stop() the loop ends once the last
        // circle expires.
        if (mCircleList.size() > 0) {
            postInvalidateDelayed(10);
        }
    }

    /**
     * Set the color of the circles
     *
     * @param color
     */
    public void setColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * Set up the style of the circle
     *
     * @param style
     */
    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    /**
     * Set up a circle to zoom to the maximum length
     *
     * @param duration
     */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * Start display
     */
    public void start() {
        // Prevents posting a second creation loop while one is running.
        if (!mIsRunning) {
            mIsRunning = true;
            mCreateCircle.run();
        }
    }

    /**
     * Stop creating new circles; existing ones finish their animation
     */
    public void stop() {
        mIsRunning = false;
    }

    /**
     * Stop display
     */
    public void stopImmediately() {
        mIsRunning = false;
        // Empty scene circle
        mCircleList.clear();
        // Redraws so the cleared circles disappear at once.
        invalidate();
    }

    /**
     * Set up a circle to zoom to the maximum
     *
     * @param maxRadius
     */
    public void setMaxRadius(float maxRadius) {
        mMaxRadius = maxRadius;
        mMaxRadiusSet = true;
    }

    /**
     * Set the initial radius
     *
     * @param initialRadius
     */
    public void setInitialRadius(float initialRadius) {
        mInitialRadius = initialRadius;
    }

    /**
     * Set the minimum interval between two new circles
     *
     * @param speed
     */
    public void setSpeed(int speed) {
        this.mSpeed = speed;
    }

    /**
     * Set the interpolator of the circle animation
     *
     * @param interpolator {@link Interpolator}
     */
    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
        // null falls back to linear growth and fading.
        if (mInterpolator == null) {
            mInterpolator = new LinearInterpolator();
        }
    }

    /**
     * Preset circle to zoom to the maximum radius rate
     *
     * @param maxRadiusRate
     */
    public void setMaxRadiusRate(float maxRadiusRate) {
        this.mMaxRadiusRate = maxRadiusRate;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!mMaxRadiusSet) {
            // Used only when setMaxRadius was not called. For a 400x300 view at rate 0.85: 300 *
            // 0.85 / 2 = 127.5. A later rate change applies only on the next size change.
            mMaxRadius = Math.min(w, h) * mMaxRadiusRate / 2.0f;
        }
    }

    /**
     * Re-posts itself every mSpeed ms while running; stop() ends the chain at its next run.
     */
    public Runnable mCreateCircle = new Runnable() {

        @Override
        public void run() {
            if (mIsRunning) {
                newCircle();
                WaveView.this.postDelayed(mCreateCircle, mSpeed);
            }
        }
    };

    public class Circle {

        public long mCreateTime;

        public Circle() {
            mCreateTime = System.currentTimeMillis();
        }

        public float getCurrentRadius() {
            long countTime = System.currentTimeMillis() - mCreateTime;
            // Fraction of mDuration elapsed. At 500 of 2000 ms this is 0.25; with linear growth
            // from 0 to 100 the radius is 25.
            float percent = countTime * 1.0f / mDuration;
            return mInitialRadius + mInterpolator.getInterpolation(percent) * (mMaxRadius - mInitialRadius);
        }

        public int getAlpha() {
            float percent = (getCurrentRadius() - mInitialRadius) / (mMaxRadius - mInitialRadius);
            // Alpha falls from 30 to 0 (of 255), so circles are at most about 12% opaque. At a
            // linear percent of 0.25 the alpha is 30 - 7.5, truncated to 22.
            return (int) (30 - mInterpolator.getInterpolation(percent) * 30);
        }
    }
}
