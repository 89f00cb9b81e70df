/*
 * Describes an in-process loading-transition style assembled through its own TransitionBuilder;
 * unlike the parcelable variant it can also hold a Drawable error icon. The builder collects
 * values, build() copies them into public fields, and the getter overrides resolve them. Has-flags
 * tell a set color from the default 0, and a color that was never set falls back to the base
 * class, which throws. Image, gradient and Drawable inputs are checked with null tests rather than
 * flags.
 */
package com.aliyun.sdk.lighter.enhance.preloadUI.loading.creater;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;

import com.aliyun.sdk.lighter.enhance.preloadUI.loading.ImageInfo;

public class DefaultBoneTransitionCreater extends BoneTransitionCreater {

    public Uri backgroundUri;

    public int backgroundColor;
    public boolean hasBackgroundColor;

    public int[] gradientColors;

    public String title;

    public int titleColor;
    public boolean hasTitleColor;

    public boolean hasBackArrowColor;
    public int backArrowColor;

    public int[] progressColors;

    public long maxInterval;

    public int fadeDuration;

    public int errorMessageColor;
    public boolean hasErrorMessageColor;

    public Uri errorIconUri;

    public int errorIconColor;
    public boolean hasErrorIconColor;

    /**
     * Lowest-priority error icon source, consulted only when neither a Uri nor a color value is
     * set.
     */
    public Drawable errorIconDrawable;

    /**
     * Assigns all builder fields directly, so the arrays and the Drawable stay shared with the
     * builder and with any other creator built from it.
     */
    public DefaultBoneTransitionCreater(TransitionBuilder builder) {
        backgroundUri = builder.backgroundUri;

        backgroundColor = builder.backgroundColor;
        hasBackgroundColor = builder.hasBackgroundColor;

        gradientColors =builder.gradientColors;

        title = builder.title;

        titleColor = builder.titleColor;
        hasTitleColor = builder.hasTitleColor;

        hasBackArrowColor = builder.hasBackArrowColor;
        backArrowColor = builder.backArrowColor;

        progressColors = builder.progressColors;

        maxInterval = builder.maxInterval;

        fadeDuration = builder.fadeDuration;

        hasErrorMessageColor = builder.hasErrorMessageColor;
        errorMessageColor = builder.errorMessageColor;

        errorIconUri = builder.errorIconUri;

        hasErrorIconColor = builder.hasErrorIconColor;
        errorIconColor = builder.errorIconColor;

        errorIconDrawable = builder.errorIconDrawable;
    }

    /**
     * Throws through the base class unless setBackArrowColor was called.
     */
    @Override
    public int getBackArrowColor() {
        if (hasBackArrowColor) {
            return backArrowColor;
        }
        return super.getBackArrowColor();
    }

    /**
     * Same precedence as the parcelable variant: Uri, then gradient, then color, then null. For
     * example, if only setBackground(new int[]{a, b}) was called, the result is a Drawable entry.
     */
    @Override
    public ImageInfo getBackground() {
        if (backgroundUri != null) {
            return new ImageInfo(ImageInfo.Type.Image, backgroundUri);
        }
        if (gradientColors != null && gradientColors.length > 0) {
            // A one-element array becomes two identical stops; an empty array skips to the color
            // check.
            int[] colors = gradientColors.length == 1 ? new int[]{gradientColors[0], gradientColors[0]} : gradientColors;
            return new ImageInfo(ImageInfo.Type.Drawable, new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors));
        }
        if (hasBackgroundColor) {
            return new ImageInfo(ImageInfo.Type.Color, backgroundColor);
        }
        return null;
    }

    /**
     * Resolves the error icon in the order Uri, color, Drawable. For example, with both a color
     * and a Drawable set, the Drawable is never returned.
     */
    @Override
    public ImageInfo getErrorIcon() {
        if (errorIconUri != null) {
            return new ImageInfo(ImageInfo.Type.Image, errorIconUri);
        }
        if (hasErrorIconColor) {
            return new ImageInfo(ImageInfo.Type.Color, errorIconColor);
        }
        if (errorIconDrawable != null) {
            return new ImageInfo(ImageInfo.Type.Drawable, errorIconDrawable);
        }
        return null;
    }

    @Override
    public int getErrorMessageColor() {
        if (hasErrorMessageColor) {
            return errorMessageColor;
        }
        return super.getErrorMessageColor();
    }

    /**
     * Returns the builder's int widened to long, or 0 when never set.
     */
    @Override
    public long getFadeDuration() {
        return fadeDuration;
    }

    @Override
    public long getMaxInterval() {
        return maxInterval;
    }

    @Override
    public int[] getProgressColors() {
        return progressColors;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Throws through the base class unless setTitleColor was called.
     */
    @Override
    public int getTitleColor() {
        if (hasTitleColor) {
            return titleColor;
        }
        return super.getTitleColor();
    }

    public static TransitionBuilder newBuilder() {
        return new TransitionBuilder();
    }

    /**
     * setErrorIcon has three overloads, each writing its own field, so calling one does not undo
     * another; getErrorIcon's order decides which is used.
     */
    public static class TransitionBuilder {
        public Uri backgroundUri;

        public int backgroundColor;
        public boolean hasBackgroundColor;

        public int[] gradientColors;

        public String title;

        public int titleColor;
        public boolean hasTitleColor;

        public boolean hasBackArrowColor;
        public int backArrowColor;

        public int[] progressColors;

        public long maxInterval;

        public int fadeDuration;

        public int errorMessageColor;
        public boolean hasErrorMessageColor;

        public Uri errorIconUri;

        public int errorIconColor;
        public boolean hasErrorIconColor;

        public Drawable errorIconDrawable;

        public TransitionBuilder setBackArrowColor(int backArrowColor) {
            hasBackArrowColor = true;
            this.backArrowColor = backArrowColor;
            return this;
        }

        public TransitionBuilder setBackground(Uri uri) {
            this.backgroundUri = uri;
            return this;
        }

        public TransitionBuilder setErrorIcon(Drawable drawable) {
            this.errorIconDrawable = drawable;
            return this;
        }

        public TransitionBuilder setErrorIcon(Uri errorIconUri) {
            this.errorIconUri = errorIconUri;
            return this;
        }

        public TransitionBuilder setErrorMessageColor(int errorMessageColor) {
            hasErrorMessageColor = true;
            this.errorMessageColor = errorMessageColor;
            return this;
        }

        /**
         * Takes an int, so the stored duration stays within int range even though the getter
         * returns long.
         */
        public TransitionBuilder setFadeDuration(int duration) {
            this.fadeDuration = duration;
            return this;
        }

        public TransitionBuilder setMaxInterval(long interval) {
            this.maxInterval = interval;
            return this;
        }

        public TransitionBuilder setProgressColors(int[] progressColors) {
            this.progressColors = progressColors;
            return this;
        }

        public TransitionBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TransitionBuilder setTitleColor(int titleColor) {
            hasTitleColor = true;
            this.titleColor = titleColor;
            return this;
        }

        public TransitionBuilder setBackground(int backgroundColor) {
            hasBackgroundColor = true;
            this.backgroundColor = backgroundColor;
            return this;
        }

        public TransitionBuilder setErrorIcon(int colorResId) {
            hasErrorIconColor = true;
            this.errorIconColor = colorResId;
            return this;
        }

        /**
         * Setter calls made after this affect only creators built later, apart from changes inside
         * the shared arrays or Drawable.
         */
        public DefaultBoneTransitionCreater build() {
            return new DefaultBoneTransitionCreater(this);
        }

        public TransitionBuilder setBackground(int[] gradientColors) {
            this.gradientColors = gradientColors;
            return this;
        }
    }
}
