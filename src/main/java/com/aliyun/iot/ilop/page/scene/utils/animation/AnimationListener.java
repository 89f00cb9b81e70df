package com.aliyun.iot.ilop.page.scene.utils.animation;

/**
 * The callbacks of an Anim.
 */
public class AnimationListener {
    public interface OnStopListener {
        void onStop();
    }
}
