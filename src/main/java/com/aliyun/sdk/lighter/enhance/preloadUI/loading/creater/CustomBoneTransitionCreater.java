/*
 * Holds a caller-configured loading-transition style that can be passed between components as a
 * Parcelable. Values are staged on the nested TransitionBuilder, copied field by field into this
 * instance by build(), and resolved by the getter overrides. Each primitive color has a matching
 * has-flag so that 0 can be a real color. When a flag is false, the getter falls through to the
 * base class, which throws. writeToParcel and the Parcel constructor must keep the same field
 * order, because the parcel stream stores values with no names.
 */
package com.aliyun.sdk.lighter.enhance.preloadUI.loading.creater;

import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.aliyun.sdk.lighter.enhance.preloadUI.loading.ImageInfo;

public final class CustomBoneTransitionCreater extends BoneTransitionCreater implements Parcelable {

    public Uri backgroundUri;

    /**
     * The color value counts only when hasBackgroundColor is true; the title, back arrow, error
     * message and error icon colors use the same pairing.
     */
    public int backgroundColor;
    public boolean hasBackgroundColor;

    /**
     * Drawn as a bottom-to-top gradient; the builder's array is assigned, not copied, so later
     * edits to the caller's array show up here.
     */
    public int[] gradientColors;

    public String title;

    public int titleColor;
    public boolean hasTitleColor;

    public boolean hasBackArrowColor;
    public int backArrowColor;

    public int[] progressColors;

    /**
     * Passed through unchanged from the builder; if never set these stay 0 rather than the base
     * class's -1.
     */
    public long maxInterval;

    public int fadeDuration;

    public int errorMessageColor;
    public boolean hasErrorMessageColor;

    public Uri errorIconUri;

    public int errorIconColor;
    public boolean hasErrorIconColor;

    /**
     * Copies every builder field, has-flags included, so the instance reflects the builder at
     * build time; arrays are shared by reference.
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

    /**
     * Returns the configured arrow color only after setBackArrowColor was called; otherwise the
     * base class throws UnsupportedOperationException.
     */
    @Override
    public int getBackArrowColor() {
        if (hasBackArrowColor) {
            return backArrowColor;
        }
        return super.getBackArrowColor();
    }

    /**
     * Takes the first configured source in a fixed order: image Uri, then gradient, then plain
     * color, else null. For example, a builder given both a Uri and a color yields an Image entry,
     * and the color is ignored.
     */
    @Override
    public ImageInfo getBackground() {
        if (backgroundUri != null) {
            return new ImageInfo(ImageInfo.Type.Image, backgroundUri);
        }
        if (gradientColors != null && gradientColors.length > 0) {
            // A single gradient color is doubled, e.g. {c} becomes {c, c}, so the drawable gets
            // two stops and paints a flat fill; two or more colors pass through unchanged.
            int[] colors = gradientColors.length == 1 ? new int[]{gradientColors[0], gradientColors[0]} : gradientColors;
            return new ImageInfo(ImageInfo.Type.Drawable, new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors));
        }
        if (hasBackgroundColor) {
            return new ImageInfo(ImageInfo.Type.Color, backgroundColor);
        }
        return null;
    }

    /**
     * Prefers the Uri over the stored color value; with neither set it returns null instead of
     * throwing.
     */
    @Override
    public ImageInfo getErrorIcon() {
        if (errorIconUri != null) {
            return new ImageInfo(ImageInfo.Type.Image, errorIconUri);
        }
        if (hasErrorIconColor) {
            return new ImageInfo(ImageInfo.Type.Color, errorIconColor);
        }
        return null;
    }

    /**
     * Throws through the base class unless setErrorMessageColor was called.
     */
    @Override
    public int getErrorMessageColor() {
        if (hasErrorMessageColor) {
            return errorMessageColor;
        }
        return super.getErrorMessageColor();
    }

    /**
     * The int field widens to long; an unset duration returns 0, not the base class's -1.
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
     * Throws through the base class unless setTitleColor was called, so callers cannot read a
     * title color that was never configured.
     */
    @Override
    public int getTitleColor() {
        if (hasTitleColor) {
            return titleColor;
        }
        return super.getTitleColor();
    }

    /**
     * Every builder field starts at its Java default, so nothing counts as set until a setter
     * runs.
     */
    public static TransitionBuilder newBuilder() {
        return new TransitionBuilder();
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each has-flag as one byte, 1 or 0, just before its value. Null Uri and array fields
     * come back as null on the read side. The Parcel constructor must read in exactly this
     * sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.backgroundUri, flags);
        dest.writeByte(this.hasBackgroundColor ? (byte) 1 : (byte) 0);
        dest.writeInt(this.backgroundColor);
        dest.writeIntArray(this.gradientColors);
        dest.writeString(this.title);
        dest.writeByte(this.hasTitleColor ? (byte) 1 : (byte) 0);
        dest.writeInt(this.titleColor);
        dest.writeByte(this.hasBackArrowColor ? (byte) 1 : (byte) 0);
        dest.writeInt(this.backArrowColor);
        dest.writeIntArray(this.progressColors);
        dest.writeLong(this.maxInterval);
        dest.writeInt(this.fadeDuration);
        dest.writeByte(this.hasErrorMessageColor ? (byte) 1 : (byte) 0);
        dest.writeInt(this.errorMessageColor);
        dest.writeParcelable(this.errorIconUri, flags);
        dest.writeByte(this.hasErrorIconColor ? (byte) 1 : (byte) 0);
        dest.writeInt(this.errorIconColor);
    }

    /**
     * Reads fields in the same order writeToParcel writes them, and any mismatch would shift every
     * later value. A byte of 0 maps back to false and any other byte to true.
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
     * Parcelable needs this static CREATOR so the platform can rebuild instances; createFromParcel
     * delegates to the Parcel constructor.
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

    /**
     * Mutable staging area for build(). Setters return this for chaining. The int setters also
     * raise the matching has-flag, while the Uri and array setters rely on null checks in the
     * getters instead.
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

        public TransitionBuilder setBackArrowColor(int backArrowColor) {
            hasBackArrowColor = true;
            this.backArrowColor = backArrowColor;
            return this;
        }

        /**
         * The three setBackground overloads write separate fields, so setting one does not clear
         * the others; getBackground's precedence decides which is shown.
         */
        public TransitionBuilder setBackground(Uri uri) {
            this.backgroundUri = uri;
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

        /**
         * The value is stored as errorIconColor and returned by getErrorIcon with the Color type
         * when no Uri is set.
         */
        public TransitionBuilder setErrorIcon(int colorResId) {
            hasErrorIconColor = true;
            this.errorIconColor = colorResId;
            return this;
        }

        /**
         * Each call creates a new instance from the current builder state, so one builder can
         * produce several creators that share its arrays.
         */
        public CustomBoneTransitionCreater build() {
            return new CustomBoneTransitionCreater(this);
        }

        public TransitionBuilder setBackground(int[] gradientColors) {
            this.gradientColors = gradientColors;
            return this;
        }
    }
}
