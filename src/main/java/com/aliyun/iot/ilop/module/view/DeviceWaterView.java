/*
 * Draws an animated ripple: rings grow from a fixed minimum radius to a maximum set by the view
 * size, fading as they widen, around a small filled core centred on the top edge. A self-reposting
 * Runnable creates one ValueAnimator per wave while the running flag is set. onDraw reads every
 * live animator, paints rings between neighbouring waves into an offscreen bitmap, copies the
 * bitmap to the screen and schedules the next frame while any wave is alive. onSizeChanged must
 * run before anything can be drawn, start/resume and pause control wave creation, and stop
 * releases everything.
 */
package com.aliyun.iot.ilop.module.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceWaterView extends View {

    public final String TAG = "DeviceWaterView";

    public Paint mPaint;
    public float mWaveRadiusMin;//最小半径
    public float mWaveRadiusMax;// 最大半径
    public int mWaveColor;
    public boolean stroke = false;

    public Bitmap bitmap;
    public Canvas bitmapCanvas;
    public Interpolator mInterpolator = new AccelerateInterpolator();

    /**
     * Kept in creation order, oldest and largest first. onDraw relies on this order to pair each
     * wave with the next newer, smaller one.
     */
    public List<ValueAnimator> mAnimatorList = new ArrayList<>();
    public boolean mIsRuning = false;
    /**
     * Each run while the flag is set adds a wave, redraws and reposts itself after
     * mWaveCreatedSpeed ms. With the defaults of 4500 ms per wave and 1000 ms between waves, about
     * four or five waves are alive at once.
     */
    public Runnable mWaveRunable = new Runnable() {
        @Override
        public void run() {
            if (mIsRuning) {
                newWaveAnimator();
                //强制刷新执行onDraw函数
                invalidate();
                postDelayed(mWaveRunable, mWaveCreatedSpeed);
            }
        }
    };
    public long mWaveDuration = 4500;
    public long mWaveCreatedSpeed = 1000;

    public DeviceWaterView(Context context) {
        this(context, null);
    }

    public DeviceWaterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceWaterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        stroke = false;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(3);
        // mWaveColor still holds its default 0 here, and setColor supplies the real colour later.
        mPaint.setColor(mWaveColor);
        mPaint.setDither(true);

        if (stroke) {
            mPaint.setStyle(Paint.Style.STROKE);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
        }
        // The minimum radius is 23 dp converted to pixels, and it is also the radius of the filled
        // core circle.
        mWaveRadiusMin = DensityUtil.dip2px(context, 23f);
    }


    /**
     * Fades linearly from 10% of 255 at the minimum radius to 0 at the maximum. For example, min
     * 60, max 400 and radius 230 give (1 − 170/340) × 0.1 × 255 = 12.75, truncated to 12. Before
     * any size is known the maximum is 0, and the alpha stays 1.
     */
    private int getAlpha(float radius) {
        int alpha = 1;
        if (mWaveRadiusMax > 0) {
            alpha = (int) ((1 - (radius - mWaveRadiusMin) / (mWaveRadiusMax - mWaveRadiusMin)) * 0.10 * 255);
        }
        return alpha;
    }


    /**
     * Animates the radius once from min to the current max. The update listener does nothing,
     * because onDraw drives frames by rescheduling itself.
     */
    private ValueAnimator newWaveAnimator() {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setFloatValues(mWaveRadiusMin, mWaveRadiusMax);
        valueAnimator.setDuration(mWaveDuration);
        valueAnimator.setRepeatCount(0);
        valueAnimator.setInterpolator(mInterpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

            }
        });
        mAnimatorList.add(valueAnimator);
        valueAnimator.start();
        return valueAnimator;
    }


    public float getWaveRadiusMin() {
        return mWaveRadiusMin;
    }

    public boolean isStart() {
        return mIsRuning;
    }

    public boolean isStroke() {
        return stroke;
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            // Nothing is drawn until onSizeChanged has made the bitmap, or after stop has dropped
            // the canvas.
            if (null == bitmap || null == bitmapCanvas) {
                return;
            }
            // The offscreen bitmap is wiped each frame, so rings from the previous frame don't
            // remain.
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            List<ValueAnimator> animatorList = new ArrayList<>();
            for (int i = 0; i < mAnimatorList.size(); i++) {
                ValueAnimator animator = mAnimatorList.get(i);
                // A wave counts as live while its animator runs and has not reached the max. Any
                // other wave is cancelled and collected, and the collected ones are removed only
                // after the loop so the list isn't changed while being indexed.
                if (animator.isRunning() && !animator.getAnimatedValue().equals(mWaveRadiusMax)) {
                    // The ring spans from the next newer wave's radius out to this wave's radius,
                    // and the newest wave uses the minimum radius as its inner edge. For example,
                    // radius 200 with the next wave at 120 gives a stroke width of 80 drawn at
                    // radius 160, covering 120 to 200.
                    float nextVluae = i == mAnimatorList.size() - 1 ? mWaveRadiusMin : (float) mAnimatorList.get(i + 1).getAnimatedValue();
                    if ((float) animator.getAnimatedValue() > mWaveRadiusMin) {
                        mPaint.setAlpha(getAlpha((float) animator.getAnimatedValue()));
                        mPaint.setStyle(Paint.Style.STROKE);
                        mPaint.setStrokeWidth((float) animator.getAnimatedValue() - nextVluae);
                        // The centre x is half the width and y is 0, so only the lower half of
                        // each circle falls inside the view.
                        bitmapCanvas.drawCircle(getMeasuredWidth() / 2, 0, nextVluae / 2 + ((float) animator.getAnimatedValue()) / 2
                                , mPaint);
                    }
                } else {
                    animator.cancel();
                    animatorList.add(animator);
                }
            }
            mAnimatorList.removeAll(animatorList);
            // Restores a fixed alpha, thin stroke width and fill style for the core circle, which
            // is drawn over the rings.
            mPaint.setAlpha(35);
            mPaint.setStrokeWidth(3);
            mPaint.setStyle(Paint.Style.FILL);
            bitmapCanvas.drawCircle(getMeasuredWidth() / 2, 0, mWaveRadiusMin, mPaint);
            canvas.drawBitmap(bitmap, 0, 0, new Paint());
            // Redraws every 10 ms while any wave remains, and this is what moves the rings. Once
            // no waves are left, the view stops redrawing itself.
            if (mAnimatorList.size() > 0) {
                postInvalidateDelayed(10);
            }
        } catch (Exception e) {
            ILog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            // For example, a 500 × 300 view gets a max radius of 400. The offscreen bitmap and its
            // canvas are rebuilt on every size change.
            mWaveRadiusMax = (float) (Math.max(w, h) * 0.8);
            bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(),
                    Bitmap.Config.ARGB_4444);
            bitmapCanvas = new Canvas(bitmap);
        } catch (Exception e) {
            ILog.e(TAG, e.getMessage());
        }
    }

    /**
     * Clearing the flag stops new waves, because the Runnable checks it before reposting. Existing
     * animators pause only on API 19 and later, and they keep running on older versions.
     */
    public void pause() {
        mIsRuning = false;
        for (int i = 0; i < mAnimatorList.size(); i++) {
            ValueAnimator valueAnimator = mAnimatorList.get(i);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                valueAnimator.pause();
            }
        }
    }

    /**
     * Calls the Runnable directly, so a new wave appears at once and the repost chain starts
     * again.
     */
    public void resume() {
        mIsRuning = true;
        for (int i = 0; i < mAnimatorList.size(); i++) {
            ValueAnimator valueAnimator = mAnimatorList.get(i);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                valueAnimator.resume();
            }
        }
        mWaveRunable.run();
    }

    /**
     * onDraw calls setAlpha before each shape, which replaces this colour's alpha channel, so only
     * its RGB part shows.
     */
    public void setColor(int color) {
        this.mWaveColor = color;
        mPaint.setColor(color);
    }

    /**
     * Only waves created after the call use the new duration. The interpolator and creation-speed
     * setters below work the same way.
     */
    public void setDuration(long duration) {
        this.mWaveDuration = duration;
        postInvalidate();
    }

    public void setInterpolator(Interpolator mInterpolator) {
        this.mInterpolator = mInterpolator;
        postInvalidate();
    }

    public void setStroke(boolean stroke) {
        this.stroke = stroke;
        postInvalidate();
    }


    public void setWaveCreatedSpeed(long waveCreatedSpeed) {
        this.mWaveCreatedSpeed = waveCreatedSpeed;
        postInvalidate();
    }

    /**
     * The flag check stops a second start from beginning a second repost chain.
     */
    public void start() {
        if (!mIsRuning) {
            mIsRuning = true;
            mWaveRunable.run();
        }
    }


    /**
     * Treat this as the last call: it recycles the bitmap, cancels and clears the waves, and sets
     * the list, canvas and paint to null. Because of this, start, resume, pause and setColor
     * cannot be used afterward, and onDraw returns early since the canvas is null.
     */
    public void stop() {
        mIsRuning = false;
        clearAnimation();
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (null != mAnimatorList) {
            for (ValueAnimator animator : mAnimatorList) {
                if (null != animator)
                    animator.cancel();
            }
            mAnimatorList.clear();
            mAnimatorList = null;
        }
        bitmapCanvas = null;
        mPaint = null;
    }
}
