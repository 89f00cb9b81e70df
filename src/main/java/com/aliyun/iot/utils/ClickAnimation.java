/*
 * Plays a press effect on a view: it shrinks the view about its center to 95% and, when that ends,
 * scales it back to full size. Only the second phase is reported to the optional callback. The
 * static fields set the durations and scales for every later call in the process.
 */
package com.aliyun.iot.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ClickAnimation {

    public static long mUpDuration = 150;
    public static long mDownDuration = 150;

    public static float mStartXScale = 1f;
    public static float mStartYScale = 1f;

    public static float mEndXScale = 0.95f;
    public static float mEndYScale = 0.95f;

    public static void setAnimation(final View viewById, final OnClickAnimation onClickAnimation) {

        // Pivot 0.5/0.5 relative to self scales the view around its center. The values are read
        // now; the up phase reads them again when this phase ends.
        ScaleAnimation animationDown = new ScaleAnimation(mStartXScale, mEndXScale, mStartYScale, mEndYScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                ScaleAnimation animationUp = new ScaleAnimation(
                        mEndXScale, mStartXScale, mEndYScale, mStartYScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // The listener sits on the grow-back animation, so animationStart fires about
                // mDownDuration after setAnimation is called, not at the tap.
                animationUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (onClickAnimation != null) {
                            onClickAnimation.animationStart(animation);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (onClickAnimation != null) {
                            onClickAnimation.animationEnd(animation);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        if (onClickAnimation != null) {
                            onClickAnimation.animationRepeat(animation);
                        }
                    }
                });

                animationUp.setDuration(mUpDuration);
                // fillAfter keeps the final scale after the animation ends; with the default
                // values that is full size.
                animationUp.setFillAfter(true);
                viewById.startAnimation(animationUp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationDown.setDuration(mDownDuration);

        // Keeps the view at 95% until the up animation replaces this one on the same view.
        animationDown.setFillAfter(true);
        viewById.startAnimation(animationDown);
    }

    public interface OnClickAnimation {

        void animationStart(Animation animation);

        void animationEnd(Animation animation);

        void animationRepeat(Animation animation);
    }
}
