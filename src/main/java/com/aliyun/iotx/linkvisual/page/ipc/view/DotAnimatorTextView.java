/*
 * A text view that, while visible, cycles loadingText followed by one, two or three dots. Styled
 * attributes supply the cycle duration and the loading text, which falls back to a string resource
 * when empty. Visibility drives the animation: setVisibility(VISIBLE) starts it, and any other
 * value or detaching from the window stops it. Each start discards the previous animator and
 * builds a new one, so setDuration only affects the next start.
 */
package com.aliyun.iotx.linkvisual.page.ipc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.aliyun.iotx.linkvisual.page.ipc.R;

public class DotAnimatorTextView extends TextView {
    /**
     * Trailing spaces give every frame the same three-character length.
     */
    public String[] dots = new String[]{".  ", ".. ", "..."};
    public ValueAnimator animator;
    /**
     * Length of one dot cycle in milliseconds.
     */
    public int duration = 1000;
    // text shown before the animated dots

    public String loadingText;

    public DotAnimatorTextView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public DotAnimatorTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public DotAnimatorTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DotAnimatorTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr);
        // Setting even an empty listener makes the view clickable.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        Resources.Theme theme = context.getTheme();
        TypedArray array = theme.obtainStyledAttributes(attrs, R.styleable.DotAnimatorTextView, defStyle, 0);
        // Keeps the current duration when the attribute is absent.
        duration = array.getInteger(R.styleable.DotAnimatorTextView_duration, duration);
        loadingText = array.getString(R.styleable.DotAnimatorTextView_loading_text);
        array.recycle();

        if (TextUtils.isEmpty(loadingText)) {
            loadingText = context.getResources().getString(R.string.ipc_main_live_loading);
        }
    }

    private void ensureAnimator() {
        if (animator == null) {
            // ofInt(0, 3) can yield the value 3 at the end of a cycle. The modulo below maps it
            // back to the first frame: 3 % 3 = 0 gives ".  ".
            animator = ValueAnimator.ofInt(0, 3).setDuration(duration);
            this.animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int index = (int) valueAnimator.getAnimatedValue();
                    // Stops the animator once the view is no longer VISIBLE; the text for this
                    // frame is still written below.
                    if (getVisibility() != VISIBLE) {
                        stopAnimation();
                    }
                    setText(loadingText + dots[index % dots.length]);
                }
            });
        }
    }

    public void startAnimation() {
        // Stopping first keeps a single animator running and lets a new duration take effect.
        this.stopAnimation();
        ensureAnimator();
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            // Clearing the reference makes ensureAnimator build a fresh animator on the next
            // start.
            this.animator = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void setVisibility(int visibility) {
        // super runs first, so getVisibility in the update listener already reports the new value.
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

}
