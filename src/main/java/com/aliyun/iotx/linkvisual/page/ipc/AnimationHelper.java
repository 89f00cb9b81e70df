/*
 * Keeps one shared instance that slides a view down out of sight and back up into place. Both
 * slides share a single animating flag. slideOut moves currentView down by its own height and sets
 * viewGroup to GONE when the slide ends. While that slide runs, repeat calls are ignored. slideIn
 * makes viewGroup visible and moves currentView up from one height below. If a slide-out is still
 * running, slideIn first removes that slide's listener so viewGroup is not hidden afterwards.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 动画助手,封装View的平移动画
 */
public class AnimationHelper {

    /**
     * 单例
     */
    public static AnimationHelper instance = null;

    /**
     * 是否正在执行动画
     */
    public boolean animating = false;

    public static AnimationHelper getInstance() {

        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (AnimationHelper.class) {
                if (instance == null) {
                    instance = new AnimationHelper();
                }
            }
        }

        return instance;
    }

    /**
     * 将一个可见视图向下平移至隐藏
     *
     * @param currentView 执行动画视图
     * @param viewGroup   需要隐藏的布局
     */
    public void slideOut(final View currentView, final View viewGroup, long duration) {

        // Only a visible viewGroup can be slid out, so a second call after it is GONE or INVISIBLE
        // returns at once.
        if (viewGroup.getVisibility() != View.VISIBLE) {
            return;
        }

        // animating is true from the slide's first frame until its end, so a repeat call during a
        // slide-out does not restart it.
        if (animating) {
            return;
        }

        // Y goes from 0 to 1 relative to the view itself, so currentView moves down by exactly its
        // own height and X stays fixed.
        TranslateAnimation hiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        hiddenAction.setDuration(duration);
        // Any animation already attached to currentView is dropped before the new one is set.
        currentView.clearAnimation();
        currentView.setAnimation(hiddenAction);

        hiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The flag is set when the slide starts, not when slideOut is called, so a second
                // call made before the first frame still passes the check above.
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // viewGroup is hidden only after the slide finishes, so it stays on screen while
                // moving; slideIn removes this listener to stop the hide.
                viewGroup.setVisibility(View.GONE);
                animating = false;
            }
        });
    }

    /**
     * viewGroup is made visible before the slide, so the move from one height below into place can
     * be seen. A slide-out still running on currentView is cancelled and animating is cleared.
     */
    public void slideIn(View currentView, View viewGroup, long duration) {

        Animation running = currentView.getAnimation();
        // Removing the listener means the interrupted slide-out never reaches its end handler, so
        // it cannot set viewGroup to GONE over this slide-in. If nothing is running, an already
        // visible viewGroup needs no slide.
        if (animating && running != null && !running.hasEnded()) {
            running.setAnimationListener(null);
            animating = false;
        } else if (viewGroup.getVisibility() == View.VISIBLE) {
            return;
        }

        viewGroup.setVisibility(View.VISIBLE);

        // Y goes from 1 back to 0 relative to itself: the view starts one own height below and
        // ends at rest, the reverse of slideOut.
        TranslateAnimation showAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        showAction.setDuration(duration);
        currentView.clearAnimation();
        currentView.setAnimation(showAction);

    }

}
