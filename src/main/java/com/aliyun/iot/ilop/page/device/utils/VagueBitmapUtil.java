package com.aliyun.iot.ilop.page.device.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The veiled background of the device page's tab area: white, as opaque as the page is scrolled (alpha
 * 0-255); it is made again only when the number of scenes above the tabs (size) changed since the last one.
 */
public class VagueBitmapUtil {
    private static final int BITMAP_SIZE = 8;
    private static int lastSize = -1;

    /**
     * Whether the number of scenes differs from the one the last background was made for.
     */
    public static boolean judgeModifyVague(int size) {
        return size != lastSize;
    }

    public static Bitmap setViewBackground(int alpha, int size) {
        lastSize = size;
        Bitmap bitmap = Bitmap.createBitmap(BITMAP_SIZE, BITMAP_SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.argb(Math.max(0, Math.min(255, alpha)), 255, 255, 255));
        return bitmap;
    }
}
