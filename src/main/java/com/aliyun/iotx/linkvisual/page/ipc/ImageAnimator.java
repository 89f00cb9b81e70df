/*
 * Plays a fixed three-phase animation on one ImageView. It first scales to scaleStart, then swings
 * between scaleStart and scaleEnd, reversing on each repeat, then slides left by the view's width.
 * The Builder holds the settings; the AnimatorSet is built once in the constructor and restarted
 * by each setImage call. With the defaults the set runs 600 + 1200 × 3 + 600 = 4800 ms.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

/**
 * simple use on imageview to animate
 */
public class ImageAnimator {

    public Builder config;
    public AnimatorSet animatorSet;

    public ImageAnimator(Builder builder){
        this.config = builder;
        initAnimators();
    }

    public static ImageAnimator create(Builder builder){
        ImageAnimator imageAnimator = new ImageAnimator(builder) ;
        return imageAnimator;
    }
    public static ImageAnimator from(Builder builder) {
        return create(builder);
    }

    private void initAnimators() {

        // A single value animates from the current scale to scaleStart.
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("scaleX", config.scaleStart);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("scaleY", config.scaleStart);
        ValueAnimator firstAnimator = ObjectAnimator.ofPropertyValuesHolder(config.target, holderX, holderY);
        firstAnimator.setDuration(config.firstDuration);

        // With the defaults, scaleStart and scaleEnd are both 0.25, so this phase holds the image
        // at a quarter size for its whole length.
        holderX = PropertyValuesHolder.ofFloat("scaleX", config.scaleStart, config.scaleEnd);
        holderY = PropertyValuesHolder.ofFloat("scaleY", config.scaleStart, config.scaleEnd);
        ValueAnimator loopAnimator = ObjectAnimator.ofPropertyValuesHolder(config.target, holderX, holderY);
        // A repeat count of 2 runs the phase three times: forward, back, forward.
        loopAnimator.setRepeatCount(config.repeatCount);
        loopAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        loopAnimator.setDuration(config.loopDuration);

        // The width is read once, when the animators are built; a view that has not been laid out
        // yet reports 0.
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(config.target, "translationX", -config.target.getWidth());
        slideAnimator.setDuration(config.slideDuration);

        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(firstAnimator, loopAnimator, slideAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Clears any leftover shift from the last run so the image starts in place.
                config.target.setTranslationX(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On end or cancel, the scale goes back to 1 and the view stays shifted left by
                // its width until the next start.
                config.target.setScaleX(1.0f);
                config.target.setScaleY(1.0f);
                config.target.setTranslationX(-config.target.getWidth());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                config.target.setScaleX(1.0f);
                config.target.setScaleY(1.0f);
                config.target.setTranslationX(-config.target.getWidth());
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Shows the bitmap, tags the target with the media path when it points to existing media,
     * and restarts the animation.
     */
    public void setImage(Bitmap bitmap, String currentMediaPath) {
        // With a null bitmap, the image, tag and animation are all left as they were.
        if (bitmap == null) return;

        // The path is kept as the tag only if it names an existing file or starts with an image or
        // video media-store content URI; otherwise the tag is cleared so an old path does not stay
        // on the view.
        if (!TextUtils.isEmpty(currentMediaPath) &&
                (new File(currentMediaPath).exists() ||
                        currentMediaPath.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()) ||
                        currentMediaPath.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()))) {
            config.target.setTag(currentMediaPath);
        } else {
            config.target.setTag(null);
        }
        config.target.setImageBitmap(bitmap);
        // end() jumps a running set to its final state, firing onAnimationEnd, before the restart.
        cancelAnimation();
        animatorSet.start();
    }

    public void cancelAnimation() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
        }
    }

    public static class Builder {
        public float scaleStart;
        public float scaleEnd;
        public int firstDuration;
        public int loopDuration;
        public int repeatCount;
        public int slideDuration;
        public ImageView target;

        public Builder(){
            // Defaults: quarter scale, 600 ms in, 1200 ms per loop with 2 repeats, and 600 ms
            // slide.
            this.scaleStart = 0.25f;
            this.scaleEnd = 0.25f;
            this.firstDuration = 600;
            this.loopDuration = 1200;
            this.repeatCount = 2;
            this.slideDuration = 600;
        }

        public Builder setTarget(ImageView target) {
            this.target = target;
            return this;
        }

        public ImageAnimator build() {
            // Only build checks the target; the public constructor, create and from do not.
            if(target == null){
                throw new RuntimeException("please set target before invoke build()");
            }
            // build leads through from and create to the constructor, which builds the animators
            // from this Builder.
            return from(this);
        }

    }
}
