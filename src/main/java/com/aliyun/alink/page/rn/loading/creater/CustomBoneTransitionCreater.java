/*
 * Describes a loading transition that a TransitionBuilder assembles and that can be passed as a
 * Parcelable. The builder collects optional settings, build copies them into the creator, and the
 * getters turn them into what TransitionCreater asks for, resolving background and error icon by a
 * fixed precedence. Int colors are paired with a has-flag because 0 is itself a valid color and
 * cannot mean unset. writeToParcel and the Parcel constructor must handle the fields in exactly
 * the same order.
 */
package com.aliyun.alink.page.rn.loading.creater;

import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.aliyun.alink.page.rn.loading.ImageInfo;

/**
 * <li>RN 过渡动画实现类。通过 CustomBoneTransitionCreater.newBuilder() 创建过渡动画生成器对象进行构建
 */
public final class CustomBoneTransitionCreater extends BoneTransitionCreater implements Parcelable {
    /**
     * Mirrors the builder's fields; each has-flag records whether the int color beside it was set,
     * and the getters fall back to the base class when it was not.
     */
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
    /**
     * maxInterval and fadeDuration stay 0 when never set, not the base class's -1, because the
     * builder gives them no other default.
     */
    public long maxInterval;
    public int fadeDuration;
    public boolean hasErrorMessageColor;
    public int errorMessageColor;
    public Uri errorIconUri;
    public boolean hasErrorIconColor;
    public int errorIconColor;

    /**
     * Copies each builder field by assignment, so the gradient and progress arrays are shared with
     * the builder; changing an array after build also changes this creator.
     */
    public CustomBoneTransitionCreater(TransitionBuilder builder) {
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
        // Widens the int fade duration to the long the interface returns, so 300 becomes 300L.
        return fadeDuration;
    }

    @Override
    public int getTitleColor() {
        // Returns only a color set through setTitleColor; otherwise the base class throws
        // UnsupportedOperationException, and callers must expect that.
        if (hasTitleColor) {
            return titleColor;
        } else {
            return super.getTitleColor();
        }
    }

    @Override
    public int getBackArrowColor() {
        // Same fallback as the title color: unset means the base class throws.
        if (hasBackArrowColor) {
            return backArrowColor;
        } else {
            return super.getBackArrowColor();
        }
    }

    @Override
    public int getErrorMessageColor() {
        // Same fallback: an unset error-message color throws from the base class.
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
        // Precedence is image URI, then gradient, then solid color. A builder given both a URI and
        // a color yields only the Image type; one given an empty gradient array plus a color
        // yields the Color type.
        if (backgroundUri != null) {
            return new ImageInfo(ImageInfo.ImageType.Image, backgroundUri);
        } else if (gradientColors != null && gradientColors.length > 0) {
            // A single color is doubled, so {0xFFFF0000} becomes {0xFFFF0000, 0xFFFF0000} and
            // draws as an even fill; two or more colors are used as given, running from bottom to
            // top.
            int[] colors = gradientColors.length == 1 ? new int[]{gradientColors[0], gradientColors[0]} : gradientColors;
            // Each call builds a new drawable, so separate callers do not share one
            // GradientDrawable instance.
            return new ImageInfo(ImageInfo.ImageType.Drawable, new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors));
        } else if (hasBackgroundColor) {
            return new ImageInfo(ImageInfo.ImageType.Color, backgroundColor);
        } else {
            return null;
        }
    }

    @Override
    public ImageInfo getErrorIcon() {
        // The URI takes precedence over the color; with neither set, getErrorIcon returns null.
        if (errorIconUri != null) {
            return new ImageInfo(ImageInfo.ImageType.Image, errorIconUri);
        } else if (hasErrorIconColor) {
            return new ImageInfo(ImageInfo.ImageType.Color, errorIconColor);
        } else {
            return null;
        }
    }

    /**
     * Each setter records one option and returns this for chaining. Calling a setter twice keeps
     * the last value, and once a has-flag is set to true, no method clears it.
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

        public TransitionBuilder() {
        }

        /**
         * build can be called more than once; each result takes the builder's field values at that
         * moment.
         */
        public CustomBoneTransitionCreater build() {
            return new CustomBoneTransitionCreater(this);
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
            // Sets the flag so that a color value of 0 still counts as chosen.
            this.hasBackgroundColor = true;
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * <li>设置全屏渐变色
         * <li>设置多个颜色时会生成一个从下到上的渐变色矩形
         */
        public TransitionBuilder setBackground(int[] gradientColors) {
            // Passing null or an empty array makes getBackground skip the gradient and fall
            // through to the solid color.
            this.gradientColors = gradientColors;
            return this;
        }

        public TransitionBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TransitionBuilder setTitleColor(int titleColor) {
            this.hasTitleColor = true;
            this.titleColor = titleColor;
            return this;
        }

        public TransitionBuilder setBackArrowColor(int backArrowColor) {
            this.hasBackArrowColor = true;
            this.backArrowColor = backArrowColor;
            return this;
        }

        public TransitionBuilder setProgressColors(int[] progressColors) {
            this.progressColors = progressColors;
            return this;
        }

        /**
         * 进度条动画最大时间间隔
         */
        public TransitionBuilder setMaxInterval(long maxInterval) {
            // Stored as given with no range check, so negative values pass straight to
            // getMaxInterval.
            this.maxInterval = maxInterval;
            return this;
        }

        /**
         * 进度条动画结束后淡出时间
         */
        public TransitionBuilder setFadeDuration(int fadeDuration) {
            this.fadeDuration = fadeDuration;
            return this;
        }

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
         * 加载错误图标颜色，默认没有
         */
        public TransitionBuilder setErrorIcon(int errorIconColor) {
            this.hasErrorIconColor = true;
            this.errorIconColor = errorIconColor;
            return this;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as single bytes, 1 or 0, and int arrays go through writeIntArray,
        // which also records null. The Parcel constructor reads them back in this same order, so a
        // new field must be added at the same position in both.
        dest.writeParcelable(this.backgroundUri, flags);
        dest.writeByte((byte) (this.hasBackgroundColor ? 1 : 0));
        dest.writeInt(this.backgroundColor);
        dest.writeIntArray(this.gradientColors);
        dest.writeString(this.title);
        dest.writeByte((byte) (this.hasTitleColor ? 1 : 0));
        dest.writeInt(this.titleColor);
        dest.writeByte((byte) (this.hasBackArrowColor ? 1 : 0));
        dest.writeInt(this.backArrowColor);
        dest.writeIntArray(this.progressColors);
        dest.writeLong(this.maxInterval);
        dest.writeInt(this.fadeDuration);
        dest.writeByte((byte) (this.hasErrorMessageColor ? 1 : 0));
        dest.writeInt(this.errorMessageColor);
        dest.writeParcelable(this.errorIconUri, flags);
        dest.writeByte((byte) (this.hasErrorIconColor ? 1 : 0));
        dest.writeInt(this.errorIconColor);
    }

    /**
     * Rebuilds the creator from a parcel produced by writeToParcel; any nonzero byte reads as
     * true, and both URIs are loaded with Uri's class loader.
     */
    public CustomBoneTransitionCreater(Parcel in) {
        this.backgroundUri = in.readParcelable(Uri.class.getClassLoader());
        this.hasBackgroundColor = in.readByte() != 0;
        this.backgroundColor = in.readInt();
        this.gradientColors = in.createIntArray();
        this.title = in.readString();
        this.hasTitleColor = in.readByte() != 0;
        this.titleColor = in.readInt();
        this.hasBackArrowColor = in.readByte() != 0;
        this.backArrowColor = in.readInt();
        this.progressColors = in.createIntArray();
        this.maxInterval = in.readLong();
        this.fadeDuration = in.readInt();
        this.hasErrorMessageColor = in.readByte() != 0;
        this.errorMessageColor = in.readInt();
        this.errorIconUri = in.readParcelable(Uri.class.getClassLoader());
        this.hasErrorIconColor = in.readByte() != 0;
        this.errorIconColor = in.readInt();
    }

    /**
     * Lets Android recreate instances and arrays of them from a parcel, for example when one is
     * carried in an Intent or Bundle extra.
     */
    public static final Parcelable.Creator<CustomBoneTransitionCreater> CREATOR = new Parcelable.Creator<CustomBoneTransitionCreater>() {
        @Override
        public CustomBoneTransitionCreater createFromParcel(Parcel source) {
            return new CustomBoneTransitionCreater(source);
        }

        @Override
        public CustomBoneTransitionCreater[] newArray(int size) {
            return new CustomBoneTransitionCreater[size];
        }
    };
}
