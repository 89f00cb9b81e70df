/*
 * Holds one loading-screen image description tagged by ImageType. Each constructor fills only the
 * field that matches its overload and leaves the others null or 0, so callers should check getType
 * before choosing which getter to read.
 */
package com.aliyun.alink.page.rn.loading;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public class ImageInfo {
    public enum ImageType {
        Color, Drawable, Image
    }

    public ImageType type;
    public Uri uri;
    public int color;
    public Drawable drawable;

    public ImageInfo(ImageType type, Drawable drawable) {
        this.type = type;
        this.drawable = drawable;
    }

    public ImageInfo(ImageType type, Uri uri) {
        this.type = type;
        this.uri = uri;
    }

    public ImageInfo(ImageType type, int color) {
        this.type = type;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public ImageType getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }
}
