/*
 * Starts the animations of the device-adding icons on a view: a resource animation made to run at
 * even speed, or an endless turn around the view's centre; a null view is ignored by both.
 */
package com.aliyun.iot.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * The animations of the device-adding icons: one from the resources, and the endless turn shown
 * while a device connects.
 */
public class AnimManager {
    /**
     * One full connect turn takes this long, so the icon turns at 360 degrees a second.
     */
    public static final long CONNECT_TURN_MILLIS = 1000L;

    public static void setAnimation(View view, int animRes) {
        if (view == null) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animRes);
        // Replaces whatever interpolator the resource set, so the animation runs at an even speed.
        animation.setInterpolator(new LinearInterpolator());
        view.startAnimation(animation);
    }

    public static void setDeviceConnectAnimation(View view) {
        if (view == null) {
            return;
        }
        RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(CONNECT_TURN_MILLIS);
        // Repeats until the view's animation is cleared or replaced.
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        view.startAnimation(turn);
    }
}
