/*
 * Round view that shows a stroked ring with a play icon while idle. execute runs an animation that
 * sweeps a progress arc around the ring and then wipes in a tick image. The two ObjectAnimators in
 * execute find setProgress and setCheckProgress by property name, and each setter triggers a
 * redraw. When the sequence ends, a Timer waits stopTime milliseconds, then on the UI thread
 * clears isPlay, redraws the idle state and calls the AnimateCallback. onDraw reads isPlay,
 * progress and checkProgress to choose which layers to paint.
 */
package com.aliyun.iot.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.ilop.component.base.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 圆的进度条
 */
public class CircleView extends View {
    /**
     * These names resolve to the setCheckProgress and setProgress setters, so renaming either
     * setter stops the animation from updating the view.
     */
    public final static String CHECK_PROPERTY = "checkProgress";
    public final static String PROGRESS_PROPERTY = "progress";
    /**
     * 动画执行结束360度回到原始位置的经过时间
     */
    public final static float DISAPPEAR_TIME = 360.0f;

    public Paint roundPaint;
    public int roundColor = 0xFFCCCCCC;
    public Paint roundProgressPaint;
    public Paint circleBgPaint;
    //画勾背景颜色
    public Paint circleBgCheckPaint;
    /**
     * Fill colour of the disc drawn while playing; 0 means fully transparent.
     */
    public int circleBgColor = 0;
    public int circleBgCheckColor = 0;
    public int roundProgressColor;
    /**
     * Ring stroke width in pixels; initView replaces it with the attribute value, which defaults
     * to 1 dp.
     */
    public float roundWidth = 1;
    public float progress = 0.0f;
    public float checkProgress = 0.0f;
    public Bitmap mBitmap;
    public Bitmap playBitmap;
    public RectF oval;
    public Paint bitmapPaint;
    /**
     * True from the animation start until the delayed timer task clears it; onDraw uses it to
     * choose between the idle and playing layers.
     */
    public boolean isPlay = false;
    public AnimatorSet animation;
    /**
     * Delay in milliseconds that the finished tick stays visible before the view returns to idle.
     */
    public long stopTime = 500;
    public Timer timer;
    /**
     * A value of 1 shows the play icon while idle, and the attribute defaults to 1; other values
     * draw no icon.
     */
    public int playType;
    /**
     * Total length of both animation phases in milliseconds, split 70/30 in execute.
     */
    public long animationTime = 1200;

    public AnimateCallback callback;

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CircleView(Context context) {
        this(context, null);
        initView(context, null);
    }

    /**
     * When attributes are given, reads the colours, play type and ring width from the CircleView
     * styleable; otherwise the field defaults stand. The paints are built in both cases.
     */
    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
            circleBgCheckColor = typedArray.getColor(R.styleable.CircleView_circleViewBgCheckColor, circleBgCheckColor);
            playType = typedArray.getInteger(R.styleable.CircleView_circleViewPlayType, 1);
            roundProgressColor = typedArray.getColor(R.styleable.CircleView_circleViewProgresscColor, Color.parseColor("#0079FF"));
            roundColor = typedArray.getColor(R.styleable.CircleView_circleViewStrokeColor, 0xFFCCCCCC);
            circleBgColor = typedArray.getColor(R.styleable.CircleView_circleViewBgColor, 0);
            roundWidth = typedArray.getDimension(R.styleable.CircleView_circleViewRoundWidth, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        }
        initPaint();
    }

    private void initPaint() {
        roundPaint = new Paint();
        roundProgressPaint = new Paint();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        oval = new RectF();
        // Both images are decoded once here: the tick shown after the sweep and the play icon
        // shown while idle.
        mBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ilop_scene_main_circleview_tick);
        playBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.component_scene_play_ico);

        roundPaint.setColor(roundColor);
        roundPaint.setStyle(Paint.Style.STROKE);
        roundPaint.setStrokeWidth(roundWidth);
        roundPaint.setAntiAlias(true);
        roundPaint.setStrokeCap(Paint.Cap.ROUND);
        roundProgressPaint.setColor(roundProgressColor);  //设置进度的颜色
        roundProgressPaint.setStyle(Paint.Style.STROKE);
        roundProgressPaint.setStrokeWidth(roundWidth);
        roundProgressPaint.setAntiAlias(true);
        roundProgressPaint.setStrokeCap(Paint.Cap.ROUND);  //圆弧两端为圆角
        circleBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleBgPaint.setColor(circleBgColor);
        circleBgPaint.setAntiAlias(true);
        circleBgPaint.setStyle(Paint.Style.FILL);

        // Copies the background paint's style and flags and changes only the colour.
        circleBgCheckPaint = new Paint(circleBgPaint);
        circleBgCheckPaint.setColor(circleBgCheckColor);
    }

    /**
     * Uses the offered size for EXACTLY and AT_MOST, and 48 dp when UNSPECIFIED, e.g. 144 px at a
     * density of 3.
     */
    private int measure(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.UNSPECIFIED) {
            size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        }
        return size;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The centre comes from the width alone; onMeasure keeps the view square, so the same
        // value also serves as the y coordinate.
        int center = getMeasuredWidth() / 2; //获取圆心的x坐标
        // Inset by half the stroke so the ring lies fully inside the bounds: a 100 px view with a
        // width of 4 gives centre 50 and radius 48.
        float radius = center - roundWidth / 2; //圆环的半径
        float circleBgRadius = center - roundWidth / 2; //背景半径
        oval.set(center - circleBgRadius, center - circleBgRadius, center + circleBgRadius, center + circleBgRadius);
        if (isPlay) {
            canvas.drawCircle(center, center, circleBgRadius, circleBgPaint); //画出圆形背景
        } else {
            canvas.drawCircle(center, center, radius, roundPaint); //画出圆环
        }
        // The idle state resets both progress values, so neither arc branch below runs on this
        // pass.
        if (!isPlay) {
            checkProgress = 0;
            progress = 0;
            if (playType == 1) {
                bitmapPaint.setAlpha(255);
                // Half-side of the play icon square: centre 50 gives 0.6 * 50 / 2 = 15, a 30 px
                // square.
                float checkWidth1 = 0.6f * center / 2;
                RectF rectF1 = new RectF(center - checkWidth1, center - checkWidth1, center + checkWidth1, center + checkWidth1);
                canvas.drawBitmap(playBitmap, null, rectF1, bitmapPaint);
            }
        }
        // During the sweep progress rises toward 360 degrees. Once it reaches 360 this branch no
        // longer runs, and the tick branch takes over when checkProgress is above 0.
        if (progress < DISAPPEAR_TIME && progress > 0) {
            //画圆弧 ，画圆环的进度,-90  0  为原点 90 180 垂直向下  360 为一圈
            canvas.drawArc(oval, -90, progress, false, roundProgressPaint);
        } else if (checkProgress > 0 && checkProgress <= 1 && isPlay) {
            progress = 0;
            canvas.drawCircle(center, center, circleBgRadius, circleBgCheckPaint); //画出圆形背景
            // Draws the full ring in the progress colour beneath the tick.
            canvas.drawArc(oval, -90, DISAPPEAR_TIME, false, roundProgressPaint);
            // Tick opacity follows checkProgress, e.g. 0.5 gives alpha 127.
            bitmapPaint.setAlpha((int) (checkProgress * 255));//构造渐变
            float checkWidth = 1.0f * center / 2;
            RectF rectF = new RectF(center - checkWidth, center - checkWidth, center + checkWidth, center + checkWidth);
            // Clips horizontally so the tick appears from left to right: with centre 50 and
            // checkProgress 0.5, the clip spans x 25 to 50 of the square from 25 to 75.
            canvas.clipRect(center - checkWidth, center - checkWidth,
                    center - checkWidth + (center + checkWidth - (center - checkWidth)) * checkProgress,
                    center + checkWidth
            );
            // Sets anti-aliasing and bitmap filtering on the canvas for the scaled tick.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(mBitmap, null, rectF, bitmapPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measure(widthMeasureSpec);
        int height = measure(heightMeasureSpec);
        // Takes the smaller side so the view is always square.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        this.invalidate();
    }

    public void setCheckProgress(float progress) {
        this.checkProgress = progress;
        this.invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Cancels any running set and pending timer first, so that only the newest run reaches onStop.
     */
    public void execute() {
        if (animation != null && animation.isRunning()) {
            animation.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        long time = animationTime;
        animation = new AnimatorSet();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, PROGRESS_PROPERTY, 0.0f, DISAPPEAR_TIME);
        // With the default 1200 ms, the sweep takes 840 ms and the tick takes 360 ms.
        objectAnimator.setDuration((long) (time * 0.7)); //总时间的0.7 为动画完成画圈圈时间，剩下时间做完成对号时间
        // The tick phase starts at 0.1 rather than 0 because onDraw's tick branch needs a value
        // above 0, so it is entered on the first frame.
        ObjectAnimator objectAnimatorCheck = ObjectAnimator.ofFloat(this, CHECK_PROPERTY, 0.1f, 1.0f);
        objectAnimatorCheck.setDuration((long) (time * 0.3));
        animation.playSequentially(objectAnimator, objectAnimatorCheck);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isPlay = true;
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                //为了保证 让对号在这个界面存活一点事件
                timer = new Timer();
                // TimerTask runs on the timer's own thread, so the work is posted to the UI thread
                // before it touches view state.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Compares AnimatorSet identity so that a timer from a run
                                // replaced by a later execute does nothing.
                                if (CircleView.this.animation != animation) {
                                    return;
                                }
                                isPlay = false;
                                // With isPlay false, onDraw resets both progress values and draws
                                // the idle ring.
                                postInvalidate();
                                if (callback != null) {
                                    callback.onStop();
                                }
                            }
                        });
                    }
                }, stopTime);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animation.start();
    }

    @Override
    public void onDetachedFromWindow() {
        // Stopping the animation and timer and resetting the state keeps a detached view from
        // staying in, or later leaving, the playing state.
        if (animation != null && animation.isRunning()) {
            animation.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        progress = 0;
        checkProgress = 0;
        isPlay = false;
        postInvalidate();
        super.onDetachedFromWindow();
    }

    public void setCallback(AnimateCallback callback) {
        this.callback = callback;
    }

    /**
     * Called after a run ends and the tick has been shown for stopTime; runs replaced by a later
     * execute do not call it.
     */
    public interface AnimateCallback {
        void onStop();
    }
}
