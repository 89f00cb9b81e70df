package com.aliyun.iot.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Bitmap helpers.
 */
public class BitmapUtil {

    /**
     * A copy of the bitmap in one colour: each pixel takes the tint, keeping its own transparency.
     * A null bitmap gives null.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int tintColor) {
        if (bitmap == null) {
            return null;
        }
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(bitmap, 0, 0, paint);
        return tinted;
    }
}
