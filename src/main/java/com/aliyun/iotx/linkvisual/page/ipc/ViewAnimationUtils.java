/*
 * Fades a view in or out with an AlphaAnimation of the given duration, setting its visibility at
 * the start of the animation and clearing the animation when it ends.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class ViewAnimationUtils {
    public enum VisibilityState {
        STATE_SHOW,
        STATE_HIDDEN;
    }

    public static void setVisibilityAnimated(final View view, VisibilityState state, long duration) {
        // If the state is neither value, both alphas stay 0 and the visibility is left unchanged.
        float from = 0.0f, to = 0.0f;
        if (state == VisibilityState.STATE_SHOW) {
            // The view is made visible first so the fade-in can be drawn.
            view.setVisibility(View.VISIBLE);
            from = 0.0f;
            to = 1.0f;
        } else if (state == VisibilityState.STATE_HIDDEN) {
            // Hiding uses INVISIBLE rather than GONE, so the view keeps its space in the layout.
            view.setVisibility(View.INVISIBLE);
            from = 1.0f;
            to = 0.0f;
        }

        final AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        alphaAnimation.setDuration(duration);
        // The final alpha is held until onAnimationEnd clears the animation.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }
}
