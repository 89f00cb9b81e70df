/*
 * Glide bitmap transformation that tints an image with one color. transform draws the source onto
 * a pooled bitmap of the same size through a SRC_ATOP color filter. equals, hashCode and
 * updateDiskCacheKey all derive from color, so Glide caches each tint separately.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.provider;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 颜色滤镜
 */
public class ColorFilterTransformation extends BitmapTransformation {

    public static final int VERSION = 1;
    /**
     * Combined with color to build the disk cache key; changing VERSION changes every key.
     */
    public static final java.lang.String ID =
            "jp.wasabeef.glide.transformations.ColorFilterTransformation." + VERSION;

    public int color;

    /**
     * Initialize with the color to filter with
     *
     * @param color Color to filter
     */
    public ColorFilterTransformation(int color) {
        this.color = color;
    }

    @Override public boolean equals(Object o) {
        return o instanceof ColorFilterTransformation &&
                ((ColorFilterTransformation) o).color == color;
    }

    @Override public int hashCode() {


        // Equal colors give equal hashes, matching equals. For example, color 1 gives
        // ID.hashCode() + 10, and overflow on large colors only wraps the int.
        return ID.hashCode() + color * 10;
    }

    @Override public String toString() {


        return "ColorFilterTransformation(color=" + color + ")";
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth,
                            int outHeight) {


        // getConfig can return null, so ARGB_8888 is the fallback.
        Bitmap.Config config =
                bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        // outWidth and outHeight are ignored; the result keeps the source's own size.
        Bitmap new_bitmap = pool.get(bitmap.getWidth(), bitmap.getHeight(), config);
        Canvas canvas = new Canvas(new_bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // With an opaque color, each pixel takes that color but keeps its own alpha, so fully
        // transparent areas stay transparent.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return new_bitmap;
    }

    @Override public void updateDiskCacheKey(MessageDigest messageDigest) {


        // Key bytes are ID followed by the decimal color; for example, color 255 appends "255",
        // encoded with Glide's Key.CHARSET.
        messageDigest.update((ID + color).getBytes(Key.CHARSET));
    }

}
