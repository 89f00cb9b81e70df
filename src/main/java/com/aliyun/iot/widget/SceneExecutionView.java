/*
 * Draws a square, circular widget that animates one scene run through four states held in
 * animationStatus: 0 idle (a ring with a play icon when playType is 1), 1 a spinning gradient
 * ring, 2 a tick revealed from left to right, and 3 a final alpha fade. execute() starts an
 * endless rotation animator that drives setRotate. sceneExecutionSuccess() and stop() each wait
 * until at least one full spin (doCircleTime) has passed since starCircleTime, then run the tick
 * animation or the end fade. Timer callbacks run off the main thread and move back to it through
 * ThreadTools.runOnUiThread. stopImp returns every field to idle and notifies the callback once.
 */
package com.aliyun.iot.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.ilop.component.base.R;
import com.aliyun.iot.utils.BitmapUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description:执行页面动画
 */
public class SceneExecutionView extends View {
    //勾图片进度的属性名
    public final static String CHECK_PROPERTY = "checkProgress";
    //执行时的旋转角
    public final static String ROTATE_ATTRIBUTES = "rotate";
    //执行时旋转角度
    public float rotate = 0;
    //完成动画时的勾图片的进度
    public float checkProgress = 0;

    /**
     * Tick bitmap tinted with color_custom_action. It is drawn in state 2, recycled on detach, and
     * reloaded lazily by onDraw if it is null.
     */
    public Bitmap mBitmap;
    //播放图标
    public Bitmap playBitmap;
    //实体进度条画笔
    public Paint sweepGradientPaint;
    //实体圆背景画笔
    public Paint circleBgPaint;
    //图片画笔
    public Paint bitmapPaint;
    //静态圆画笔
    public Paint stillRoundPaint;
    //实现扇形渐变的渐变器
    public SweepGradient sweepGradient;
    //旋转进度动画
    public ObjectAnimator progressAnimation;
    //画弧的矩形
    public RectF oval;
    //执行动画完成时勾动画
    public ObjectAnimator checkAnimator;
    //执行完毕后计时器
    public Timer timer;

    /**
     * Delays executeSuccessAnimation until the first spin completes. While it is non-null,
     * sceneExecutionSuccess will not schedule another delay.
     */
    public Timer executionSuccessTimer;

    /**
     * Notified once by stopImp and then set to null, so a later run is only reported if
     * setCallback is called again.
     */
    public AnimateCallback callback;
    /**
     * 样式1  正在执行态－-->执行完毕状态
     * 样式2  正在执行态－-->still状态
     */
    public int playType = 1;
    //圆环背景色
    public int circleBgColor = 0;
    //开始旋转时间毫秒值
    public long starCircleTime = -1;
    /**
     * Length in milliseconds of one 0 to 360 spin. It is also the minimum time the spin stays
     * visible before a success or stop can proceed.
     */
    public long doCircleTime = 1000;
    //圆过度到勾的时间 时间越短勾出现得越块
    public long checkTime = 400;
    //动画起点和终点颜色
    public int sweepGradientStartColor = 0x79FF;
    public int sweepGradientEndColor = 0xff0079FF;
    /**
     * The end animator uses this name to drive the View's alpha through the overridden setAlpha,
     * not a rotation.
     */
    private final static String ROTATE_PROPERTY = "alpha";
    public ObjectAnimator endAnimator;
    public long endTime = 800;
    /**
     * Guards execute() against starting twice. Only stopImp and setRuning clear it.
     */
    public boolean isRuning = false;
    public int roundColor = 0xffcccccc;
    /**
     * 0 idle, 1 spinning, ICON_STATUS_CHECK tick, STATUS_END_EXECUTE fade. onDraw picks its
     * drawing from this value.
     */
    public int animationStatus = 0;
    /**
     * Non-null while a stop() is waiting out the rest of the first spin. sceneExecutionSuccess
     * returns early in that case.
     */
    public Timer stopTimer;

    /**
     * Stroke widths in pixels for the spinning ring and the idle ring. initView replaces them with
     * attribute values, and onDraw insets each radius by half its stroke.
     */
    public float roundWidth = 1;
    public float stillRoundWidth = 1;

    //动画消失
    private void endAnimation() {
        // Cancels the spin and the tick, then fades the view. Once the fade ends, stopImp(false)
        // returns everything to idle.
        if (progressAnimation != null && progressAnimation.isRunning()) {
            progressAnimation.cancel();
            progressAnimation = null;

        }
        if (checkAnimator != null && checkAnimator.isRunning()) {
            checkAnimator.cancel();
            checkProgress = 0;
        }
        if (endAnimator != null) {
            endAnimator.cancel();
        }

        // playType 1 fades from 0 to 1 over endTime while state 3 draws the idle ring and play
        // icon. Other types fade from 1 to 0 over a filled disc.
        if (playType == 1) {
            endAnimator = ObjectAnimator.ofFloat(this, ROTATE_PROPERTY, new float[]{0, 1});
        } else {
            endAnimator = ObjectAnimator.ofFloat(this, ROTATE_PROPERTY, new float[]{1, 0});
        }

        endAnimator.setDuration(endTime);
        // The state is set before start() so the first fade frame already draws the end look.
        animationStatus = STATUS_END_EXECUTE;
        AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // stopImp restores alpha to 1 and state 0, so after the fade the view shows its
                // idle drawing.
                stopImp(false);

            }
        };
        endAnimator.addListener(animatorListener);

        endAnimator.start();


    }

    //执行成功动画
    private void executeSuccessAnimation() {
        // Stops the spin and clears starCircleTime, so later stop() calls no longer wait on spin
        // timing.
        if (progressAnimation != null && progressAnimation.isRunning()) {
            progressAnimation.cancel();
            starCircleTime = -1;
        }
        if (checkAnimator != null && checkAnimator.isRunning()) {
            checkAnimator.cancel();
            checkProgress = 0;
        }
        // Drives setCheckProgress from 0.1 to 1 over checkTime. At 0.5, for example, the tick is
        // drawn at alpha 127 and clipped to the left half of its box.
        checkAnimator = ObjectAnimator.ofFloat(this, CHECK_PROPERTY, new float[]{0.1f, 1});
        checkAnimator.setDuration(checkTime);
        animationStatus = ICON_STATUS_CHECK;
        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the tick finishes, waits stopTime ms before ending. The local tickTimer is
                // compared with the field on the UI thread, so a timer that stop() or stopImp
                // cleared or replaced does nothing. Cancelling it inside run lets its thread exit
                // after one shot.
                final Timer tickTimer = new Timer();
                timer = tickTimer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        tickTimer.cancel();
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (timer == tickTimer) {
                                    timer = null;
                                    endAnimation();
                                }
                            }
                        });
                        // postInvalidate is used because this still runs on the Timer thread.
                        postInvalidate();
                    }
                }, stopTime);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        checkAnimator.addListener(animatorListener);

        checkAnimator.start();
    }

    /**
     * 圆过度到勾停留的时间
     */
    public long stopTime = 500;
    private static final int ICON_STATUS_CHECK = 2;
    private static final int STATUS_END_EXECUTE = 3;

    public SceneExecutionView(Context context) {
        this(context, null);
        initView(context, null);
    }

    public SceneExecutionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView(context, attrs);
    }

    public SceneExecutionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Reads the styled attributes. The width defaults of 2dp and 1dp become pixels, for example
     * 6px and 3px at density 3. Bitmaps and paints are built afterwards because they read
     * playType, the widths and the colors.
     */
    private void initView(Context context, AttributeSet attrs) {
        isRuning = false;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SceneExecutionView);
            playType = typedArray.getInt(R.styleable.SceneExecutionView_sceneExecutionViewPlayType, 1);
            roundWidth = typedArray.getDimension(R.styleable.SceneExecutionView_sceneExecutionViewRoundWidth, TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
            stillRoundWidth = typedArray.getDimension(R.styleable.SceneExecutionView_sceneExecutionViewStillRoundWidth, TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
            circleBgColor = typedArray.getColor(R.styleable.SceneExecutionView_sceneExecutionViewBgColor, 0xffffffff);
            roundColor = typedArray.getColor(R.styleable.SceneExecutionView_sceneExecutionViewProgresscColor, 0xffcccccc);
            typedArray.recycle();

        }
        initBitmap();
        initPanits();
    }


    private void initBitmap() {
        // The play icon is only decoded for playType 1, the only type that draws it.
        mBitmap = BitmapUtil.tintBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.ilop_scene_main_circleview_tick), getResources().getColor(R.color.color_custom_action));
        if (playType == 1) {
            playBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.component_scene_play_ico);
        }

    }

    private void initPanits() {
        // Clearing the alpha byte gives the same hue fully transparent, for example 0xff3366cc
        // becomes 0x003366cc. The gradient therefore runs from clear to opaque around the ring.
        sweepGradientStartColor = (getResources().getColor(R.color.color_custom_action)) & 0x00ffffff;
        sweepGradientEndColor = getResources().getColor(R.color.color_custom_action);
        sweepGradientPaint = new Paint();
        sweepGradientPaint.setAntiAlias(true);//抗锯齿
        sweepGradientPaint.setStyle(Paint.Style.STROKE); //设置画笔为空心
        sweepGradientPaint.setStrokeWidth(roundWidth);//画笔的粗细
        sweepGradientPaint.setStrokeCap(Paint.Cap.ROUND);//把画笔改成圆头

        //实体圆画笔
        circleBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleBgPaint.setColor(circleBgColor);
        circleBgPaint.setAntiAlias(true);
        circleBgPaint.setStyle(Paint.Style.FILL);

        //静态圆画笔
        stillRoundPaint = new Paint();
        stillRoundPaint.setColor(roundColor);
        stillRoundPaint.setStyle(Paint.Style.STROKE);
        stillRoundPaint.setStrokeWidth(stillRoundWidth);
        stillRoundPaint.setAntiAlias(true);
        stillRoundPaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);


    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the smaller side so the circle fits a square, for example 200x120 becomes 120x120.
        int width = measure(widthMeasureSpec);
        int height = measure(heightMeasureSpec);
        int min = Math.min(width, height);// 获取View最小的长度
        setMeasuredDimension(min, min);// 设置View的宽高
    }

    /**
     * 计算View的宽高值
     */
    private int measure(int origin) {
        int result;
        int specMode = MeasureSpec.getMode(origin);// 获取测量模式
        int specSize = MeasureSpec.getSize(origin);// 获取精确的尺寸
        // AT_MOST and EXACTLY both take the spec size. UNSPECIFIED falls back to 48dp.
        if (specMode == MeasureSpec.AT_MOST) {// 最大值模式
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {// 设置为精准模式时
            result = specSize;
        } else {
            int px48 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
            result = px48;
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each radius is insets by half its stroke so the stroke stays inside the view. For width
        // 100 and roundWidth 6, centre is 50 and radius is 47.
        int centre = getMeasuredWidth() / 2;
        float sRoundRadius = centre - stillRoundWidth / 2;
        float radius = centre - roundWidth / 2; // 圆环半径
        if (animationStatus == 0) {

            if (playType == 1) {
                canvas.drawCircle(centre, centre, sRoundRadius, stillRoundPaint);
                bitmapPaint.setAlpha(255);
                // The play icon box is 0.6 times centre, which is 30% of the width, centred. With
                // centre 50 it spans 35 to 65.
                RectF bitmapSourceRectF = new RectF(centre - centre * 0.6f / 2, centre - centre * 0.6f / 2,
                        centre + centre * 0.6f / 2, centre + centre * 0.6f / 2);
                if (playBitmap == null) {
                    initBitmap();
                }
                canvas.drawBitmap(playBitmap, null, bitmapSourceRectF, bitmapPaint);
            }

        } else if (animationStatus == 1) {
            canvas.drawCircle(centre, centre, radius, circleBgPaint);
            // The arc bounds and the gradient are built from the size at the first spinning frame
            // and reused on every later frame.
            if (oval == null) {
                oval = new RectF();
                oval.set(centre - radius, centre - radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

            }
            // SweepGradient starts at the 3 o'clock direction. Subtracting 90 puts its transparent
            // end at 12 o'clock when rotate is 0, and the animator then turns it.
            canvas.rotate(rotate - 90, centre, centre);
            if (sweepGradient == null) {
                sweepGradient = new SweepGradient(centre, centre, sweepGradientStartColor, sweepGradientEndColor);
                sweepGradientPaint.setShader(sweepGradient);
            }
            canvas.drawArc(oval, 0, 360, false, sweepGradientPaint);
            canvas.save();
            canvas.restore();
        } else if (animationStatus == ICON_STATUS_CHECK) {
            //实体填充圆
            canvas.drawCircle(centre, centre, radius, circleBgPaint);
            bitmapPaint.setAlpha((int) (255 * checkProgress));
            // The tick box is 1.33 times centre, about 66.5% of the width. The clip's right edge
            // grows with checkProgress: with centre 50 the box spans 16.75 to 83.25, and at 0.5
            // the clip ends at 50.
            RectF bitmapSourceRectF = new RectF(centre - centre * 1.33f / 2, centre - centre * 1.33f / 2,
                    centre + centre * 1.33f / 2, centre + centre * 1.33f / 2);
            canvas.clipRect(bitmapSourceRectF.left, bitmapSourceRectF.top,
                    bitmapSourceRectF.left + bitmapSourceRectF.width() * checkProgress, bitmapSourceRectF.bottom);
            // Turns on antialiasing and bitmap filtering for the scaled tick drawing.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            if (mBitmap == null) {
                initBitmap();
            }
            canvas.drawBitmap(mBitmap, null, bitmapSourceRectF, bitmapPaint);
        } else if (animationStatus == STATUS_END_EXECUTE) {
            // Type 1 shows the idle look while alpha rises. Type 2 shows only the filled disc
            // while alpha falls.
            if (playType == 1) {
                canvas.drawCircle(centre, centre, sRoundRadius, stillRoundPaint);
                bitmapPaint.setAlpha(255);
                RectF bitmapSourceRectF = new RectF(centre - centre * 0.6f / 2, centre - centre * 0.6f / 2,
                        centre + centre * 0.6f / 2, centre + centre * 0.6f / 2);
                if (playBitmap == null) {
                    initBitmap();
                }
                canvas.drawBitmap(playBitmap, null, bitmapSourceRectF, bitmapPaint);
            } else if (playType == 2) {
                canvas.drawCircle(centre, centre, radius, circleBgPaint);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops synchronously with isForce true, which still reaches the callback before it is
        // cleared. The bitmaps are recycled and set to null so onDraw reloads them if the view is
        // attached again.
        stopNow(true);
        checkAnimator = null;
        progressAnimation = null;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (playBitmap != null && !playBitmap.isRecycled()) {
            playBitmap.recycle();
            playBitmap = null;
        }
        callback = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void setAlpha(float alpha) {
        // Overridden to request a redraw, because the end animator changes alpha on every frame.
        super.setAlpha(alpha);

        this.postInvalidate();
    }

    /**
     * Property setters reached by ObjectAnimator through CHECK_PROPERTY and ROTATE_ATTRIBUTES.
     * postInvalidate lets them be called from any thread.
     */
    public void setCheckProgress(float checkProgress) {
        this.checkProgress = checkProgress;
        postInvalidate();
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
        postInvalidate();
    }

    public void setCallback(AnimateCallback callback) {
        this.callback = callback;
    }

    //执行动画
    public void execute() {
        if (isRuning) {
            return;
        }
        isRuning = true;
        if (progressAnimation != null && progressAnimation.isRunning()) {
            progressAnimation.cancel();
            rotate = 0;
        }
        // Cancels any pending tick-hold or success delay from an earlier run before the new spin
        // starts.
        if (timer != null) {
            timer.cancel();
        }
        if (executionSuccessTimer != null) {
            executionSuccessTimer.cancel();
            executionSuccessTimer = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        stopAllAnimation();

        // Linear and endlessly repeated, so each full turn takes exactly doCircleTime.
        // starCircleTime is recorded right after start for the timing checks in
        // sceneExecutionSuccess and stop.
        progressAnimation = ObjectAnimator.ofFloat(this, ROTATE_ATTRIBUTES, new float[]{0, 360});
        progressAnimation.setDuration(doCircleTime);
        progressAnimation.setInterpolator(new LinearInterpolator());
        progressAnimation.setRepeatCount(ValueAnimator.INFINITE);
        animationStatus = 1;
        progressAnimation.start();
        Date date = new Date();
        starCircleTime = date.getTime();
    }

    //执行成功动画done
    public void sceneExecutionSuccess() {
        // Does nothing if execute() has not built the spin, or if a stop is already pending.
        if (progressAnimation == null || stopTimer != null) {
            return;
        }
        // Shows the tick at once if a full spin has passed. Otherwise it waits the remainder: with
        // doCircleTime 1000 and a call 300 ms after start, the timer waits 700 ms. It does nothing
        // if starCircleTime is -1 or a delay is already scheduled.
        if (starCircleTime != -1
                && ((new Date()).getTime() - starCircleTime >= doCircleTime)
                && executionSuccessTimer == null) {
            executeSuccessAnimation();
        } else if (starCircleTime != -1
                && executionSuccessTimer == null) {
            final long interValTime = doCircleTime - ((new Date()).getTime() - starCircleTime);
            executionSuccessTimer = new Timer();
            executionSuccessTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The field is cleared on the UI thread before the tick starts, so a
                            // later call may schedule again.
                            executionSuccessTimer = null;
                            executeSuccessAnimation();
                        }
                    });
                }
            }, interValTime);
        }

    }

    //停止
    public void stop() {
        // Does nothing if execute() has not built the spin.
        if (progressAnimation == null) {
            return;
        }
        if (executionSuccessTimer != null) {
            executionSuccessTimer.cancel();
            executionSuccessTimer = null;
        }
        // A non-null timer means the tick is shown and holding, so the hold is cut short and the
        // fade starts at once.
        if (timer != null) {
            timer.cancel();
            timer = null;
            endAnimation();
            return;
        }
        if (checkAnimator != null && checkAnimator.isRunning()) {
            checkAnimator.cancel();
            checkAnimator = null;
        }

        // Same timing rule as sceneExecutionSuccess: fade now after a full spin, or wait the rest
        // of it through stopTimer.
        if (starCircleTime != -1 && ((new Date()).getTime() - starCircleTime >= doCircleTime)
                && stopTimer == null) {
            endAnimation();
        } else if (starCircleTime != -1 && stopTimer == null) {
            final long interValTime = doCircleTime - ((new Date()).getTime() - starCircleTime);
            stopTimer = new Timer();
            stopTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopTimer = null;
                            endAnimation();
                        }
                    });
                }
            }, interValTime);
        }

    }

    //强制停止当前动画，此回调会立即执行 同步方法
    public void stopNow(boolean isForce) {
        // Returns everything to idle at once, skipping the fade, and reports isForce to the
        // callback.
        stopImp(isForce);
    }

    private void stopAllAnimation() {
        if (checkAnimator != null && checkAnimator.isRunning()) {
            checkAnimator.cancel();
        }
        if (progressAnimation != null && progressAnimation.isRunning()) {
            progressAnimation.cancel();
        }
        if (endAnimator != null && endAnimator.isRunning()) {
            // Listeners are removed first because Animator.cancel also dispatches onAnimationEnd,
            // which would run stopImp again.
            endAnimator.removeAllListeners();
            endAnimator.cancel();
            endAnimator = null;
        }
    }

    private void stopImp(boolean isForce) {
        // Resets all progress, timing and timer fields so the next execute() starts from a clean
        // idle state.
        isRuning = false;
        checkProgress = 0;
        rotate = 0;
        starCircleTime = -1;
        stopAllAnimation();

        if (executionSuccessTimer != null) {
            executionSuccessTimer.cancel();
            executionSuccessTimer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (stopTimer != null) {
            stopTimer.cancel();
            stopTimer = null;
        }
        animationStatus = 0;
        // Restores full opacity after a fade. The overridden setAlpha also requests the idle
        // redraw.
        setAlpha(1);
        progressAnimation = null;
        checkAnimator = null;
        // Fires at most once per registration because the callback is cleared right after.
        if (callback != null) {
            callback.onStop(isForce);
            callback = null;
        }
    }

    //执行动画完毕状态回调
    public interface AnimateCallback {
        /**
         * isForce is true from stopNow, including on detach, and false when the end fade finishes.
         */
        void onStop(boolean isForce);
    }

    public boolean isRuning() {
        return isRuning;
    }

    /**
     * Changes only the re-entry guard and leaves animators and timers as they are.
     */
    public void setRuning(boolean runing) {
        isRuning = runing;
    }
}
