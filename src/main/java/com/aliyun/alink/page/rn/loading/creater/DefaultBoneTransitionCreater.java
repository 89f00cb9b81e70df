/*
 * Holds the same builder-driven transition settings as the parcelable variant, but can also take a
 * Drawable as the error icon, and it is the type TransitionFactory accepts as the default creator.
 * The builder gathers options, build copies them in, and the getters resolve background and error
 * icon by precedence; colors that were never set make the getters throw from the base class. It
 * does not implement Parcelable, so a held Drawable is never written to a parcel.
 */
package com.aliyun.alink.page.rn.loading.creater;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;

import com.aliyun.alink.page.rn.loading.ImageInfo;

/**
 * <li>过渡动画默认实现类，通过 DefaultBoneTransitionCreater.newBuilder() 创建过渡动画生成器对象进行构建
 */
public class DefaultBoneTransitionCreater extends BoneTransitionCreater {
    public Uri backgroundUri;
    public boolean hasBackgroundColor;
    public int backgroundColor;
    public int[] gradientColors;
    public String title;
    public boolean hasTitleColor;
    public int titleColor;
    public boolean hasBackArrowColor;
    public int backArrowColor;
    public int[] progressColors;
    public long maxInterval;
    public int fadeDuration;
    public boolean hasErrorMessageColor;
    public int errorMessageColor;
    public Uri errorIconUri;
    public boolean hasErrorIconColor;
    public int errorIconColor;
    /**
     * Third choice for the error icon, used only when neither a URI nor a color was set.
     */
    public Drawable errorIconDrawable;

    /**
     * Copies every builder field by reference, so the color arrays and the error drawable are
     * shared with the builder after build.
     */
    public DefaultBoneTransitionCreater(TransitionBuilder builder) {
        backgroundUri = builder.backgroundUri;
        backgroundColor = builder.backgroundColor;
        hasBackgroundColor = builder.hasBackgroundColor;
        gradientColors = builder.gradientColors;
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

    public static TransitionBuilder newBuilder() {
        return new TransitionBuilder();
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
    public long getFadeDuration() {
        // Widens the int fade duration to a long; an unset value returns 0, not the base class's
        // -1.
        return fadeDuration;
    }

    @Override
    public int getTitleColor() {
        // Returns the title color only if setTitleColor was called; otherwise the base class
        // throws UnsupportedOperationException.
        if (hasTitleColor) {
            return titleColor;
        } else {
            return super.getTitleColor();
        }
    }

    @Override
    public int getBackArrowColor() {
        // Unset back-arrow color falls back to the base class and throws.
        if (hasBackArrowColor) {
            return backArrowColor;
        } else {
            return super.getBackArrowColor();
        }
    }

    @Override
    public int getErrorMessageColor() {
        // Unset error-message color falls back to the base class and throws.
        if (hasErrorMessageColor) {
            return errorMessageColor;
        } else {
            return super.getErrorMessageColor();
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public ImageInfo getBackground() {
        // Precedence is URI, then gradient, then solid color; for example, a URI plus a gradient
        // yields the Image type, and the gradient is ignored.
        if (backgroundUri != null) {
            return new ImageInfo(ImageInfo.ImageType.Image, backgroundUri);
        } else if (gradientColors != null && gradientColors.length > 0) {
            // One color is doubled into two equal stops, so {0xFF00FF00} draws as a solid fill;
            // longer arrays run bottom to top unchanged.
            int[] colors = gradientColors.length == 1 ? new int[]{gradientColors[0], gradientColors[0]} : gradientColors;
            return new ImageInfo(ImageInfo.ImageType.Drawable, new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors));
        } else if (hasBackgroundColor) {
            return new ImageInfo(ImageInfo.ImageType.Color, backgroundColor);
        } else {
            return null;
        }
    }

    @Override
    public ImageInfo getErrorIcon() {
        // Precedence is URI, then color, then drawable: a builder given both a color and a
        // drawable yields the Color type, and the drawable is ignored.
        if (errorIconUri != null) {
            return new ImageInfo(ImageInfo.ImageType.Image, errorIconUri);
        } else if (hasErrorIconColor) {
            return new ImageInfo(ImageInfo.ImageType.Color, errorIconColor);
        } else if (errorIconDrawable != null) {
            return new ImageInfo(ImageInfo.ImageType.Drawable, errorIconDrawable);
        } else {
            return null;
        }
    }

    /**
     * Each setter stores one option and returns this for chaining; repeated calls overwrite
     * earlier values, and a has-flag, once true, stays true.
     */
    public static class TransitionBuilder {
        public Uri backgroundUri;
        public boolean hasBackgroundColor;
        public int backgroundColor;
        public int[] gradientColors;
        public String title;
        public boolean hasTitleColor;
        public int titleColor;
        public boolean hasBackArrowColor;
        public int backArrowColor;
        public int[] progressColors;
        public long maxInterval;
        public int fadeDuration;
        public boolean hasErrorMessageColor;
        public int errorMessageColor;
        public Uri errorIconUri;
        public boolean hasErrorIconColor;
        public int errorIconColor;
        public Drawable errorIconDrawable;

        public TransitionBuilder() {
        }

        /**
         * Each call creates a fresh creator from the builder's fields at that moment.
         */
        public DefaultBoneTransitionCreater build() {
            return new DefaultBoneTransitionCreater(this);
        }

        /**
         * 设置全屏背景图
         */
        public TransitionBuilder setBackground(Uri backgroundUri) {
            this.backgroundUri = backgroundUri;
            return this;
        }

        /**
         * 设置全屏背景颜色
         */
        public TransitionBuilder setBackground(int backgroundColor) {
            // The flag lets a color of 0 count as set rather than as absent.
            this.hasBackgroundColor = true;
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * <li>设置全屏渐变色
         * <li>设置多个颜色时会生成一个从下到上的渐变色矩形
         */
        public TransitionBuilder setBackground(int[] gradientColors) {
            // null or an empty array makes getBackground fall through to the solid color, if one
            // was set.
            this.gradientColors = gradientColors;
            return this;
        }

        /**
         * 设置标题
         */
        public TransitionBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置标题颜色
         */
        public TransitionBuilder setTitleColor(int titleColor) {
            this.hasTitleColor = true;
            this.titleColor = titleColor;
            return this;
        }

        /**
         * 设置返回箭头颜色
         */
        public TransitionBuilder setBackArrowColor(int backArrowColor) {
            this.hasBackArrowColor = true;
            this.backArrowColor = backArrowColor;
            return this;
        }

        /**
         * 设置进度条动画颜色
         */
        public TransitionBuilder setProgressColors(int[] progressColors) {
            this.progressColors = progressColors;
            return this;
        }

        /**
         * 进度条动画最大时间间隔
         */
        public TransitionBuilder setMaxInterval(long maxInterval) {
            // No range check is applied; unless this is called, the value stays 0.
            this.maxInterval = maxInterval;
            return this;
        }

        /**
         * 进度条动画结束后淡出时间
         */
        public TransitionBuilder setFadeDuration(int fadeDuration) {
            // Stored as an int and widened to long by getFadeDuration.
            this.fadeDuration = fadeDuration;
            return this;
        }

        /**
         * 设置加载错误信息颜色
         */
        public TransitionBuilder setErrorMessageColor(int errorMessageColor) {
            this.hasErrorMessageColor = true;
            this.errorMessageColor = errorMessageColor;
            return this;
        }

        /**
         * 加载错误图标，默认没有
         */
        public TransitionBuilder setErrorIcon(Uri errorIconUri) {
            this.errorIconUri = errorIconUri;
            return this;
        }

        /**
         * 加载错误图标，默认没有
         */
        public TransitionBuilder setErrorIcon(int errorIconColor) {
            this.hasErrorIconColor = true;
            this.errorIconColor = errorIconColor;
            return this;
        }

        /**
         * 加载错误图标，默认没有
         */
        public TransitionBuilder setErrorIcon(Drawable errorIconDrawable) {
            // The drawable is held by reference, and the same object is wrapped in a new ImageInfo
            // each time getErrorIcon selects it.
            this.errorIconDrawable = errorIconDrawable;
            return this;
        }
    }
}
