/*
 * Describes one image source as a kind plus its value: a URI, a Drawable or a color int. Each
 * constructor sets only the field for its value and leaves the others null or 0.
 * BoneTransitionHolder treats a null type as no value.
 */
package com.aliyun.sdk.lighter.enhance.preloadUI.loading;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public class ImageInfo {
    public Type type;
    public Uri uri;
    public Drawable drawable;
    public int color;

    public ImageInfo(Type type, Uri uri) {
        this.type = type;
        this.uri = uri;
    }

    public ImageInfo(Type type, Drawable drawable) {
        this.type = type;
        this.drawable = drawable;
    }

    public ImageInfo(Type type, int color) {
        this.type = type;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public Type getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }

    public enum Type{
        Color, Drawable, Image
    }
}
