/*
 * Builds a group of float animations across one or more views with a fluent chain and plays them
 * together. Each change method records the view that is current at that moment and adds a
 * ValueAnimator to a shared list. withAnim only changes which view later calls apply to. start
 * wraps every recorded animator in one AnimatorSet with a common duration and calls the stop
 * listener, if one is set, when the set ends.
 */
package com.aliyun.iot.ilop.page.scene.utils.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates views together: Anim.animate(view) names the first view, each call adds a change of it
 * (height, alpha, rotation, left margin, from one value to another), withAnim(other) moves on to the
 * next view, and start() runs all the changes at once, calling onStop's listener at the end.
 */
public class Anim {
    /**
     * Applied to the whole set, so every change runs for 300 ms, whatever was added.
     */
    public static final long DURATION = 300;

    public final List<Animator> animators = new ArrayList<>();
    /**
     * Read by each change method when it is called; a later withAnim does not move animators that
     * were added earlier.
     */
    public View target;
    public AnimationListener.OnStopListener onStopListener;

    public static Anim animate(View view) {
        Anim anim = new Anim();
        anim.target = view;
        return anim;
    }

    public Anim withAnim(View view) {
        target = view;
        return this;
    }

    public Anim height(int from, int to) {
        // Captured into a final local so this animator keeps driving this view after target
        // changes.
        final View view = target;
        return add(from, to, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // The int range runs as floats and each frame is truncated back, so an animated
                // value of 99.7 sets a height of 99.
                params.height = (int) (float) (Float) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
    }

    public Anim alpha(float from, float to) {
        final View view = target;
        return add(from, to, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha((Float) animation.getAnimatedValue());
            }
        });
    }

    public Anim rotation(float from, float to) {
        final View view = target;
        return add(from, to, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setRotation((Float) animation.getAnimatedValue());
            }
        });
    }

    public Anim leftMargin(int from, int to) {
        final View view = target;
        return add(from, to, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // On every frame, views whose layout params carry no margins are left untouched.
                if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    params.leftMargin = (int) (float) (Float) animation.getAnimatedValue();
                    view.setLayoutParams(params);
                }
            }
        });
    }

    public Anim onStop(AnimationListener.OnStopListener listener) {
        // The field is read only when the set ends, and a null listener is skipped there.
        onStopListener = listener;
        return this;
    }

    public void start() {
        // A new set per call holds every animator recorded so far, and they all start together.
        AnimatorSet set = new AnimatorSet();
        set.setDuration(DURATION);
        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onStopListener != null) {
                    onStopListener.onStop();
                }
            }
        });
        set.start();
    }

    private Anim add(float from, float to, ValueAnimator.AnimatorUpdateListener listener) {
        // Int arguments from height and leftMargin widen to float here.
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(listener);
        animators.add(animator);
        return this;
    }
}
