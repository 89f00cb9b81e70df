package com.aliyun.iot.ilop.page.mine.appwidget.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Tints a scene icon in its colour for the scene widget: the colour covers the icon where it is
 * not transparent. (The first commit's provider/ColorFilterTransformation does the same on
 * renamed image-loader classes; this is the copy in the build.)
 */
public class ColorFilterTransformation extends BitmapTransformation {

    public static final int VERSION = 1;
    public static final String ID = "com.aliyun.iot.ilop.page.mine.appwidget.utils.ColorFilterTransformation." + VERSION;

    public final int color;

    public ColorFilterTransformation(int color) {
        this.color = color;
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), config);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColorFilterTransformation && ((ColorFilterTransformation) o).color == color;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + color * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + color).getBytes(Key.CHARSET));
    }
}
