package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The thumbnails the live page shows after a snapshot or a recording: shrunk, with a blue border, a clip's with
 * a play mark.
 */
public class BitmapUtils {

    public static final int THUMBNAIL_WIDTH = 240;
    public static final int BORDER_COLOR = 0xFF2196F3;

    /** At most THUMBNAIL_WIDTH wide, in proportion; a narrower picture is kept. */
    public static Bitmap shrinkBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= THUMBNAIL_WIDTH) {
            return bitmap;
        }
        int height = Math.max(1, bitmap.getHeight() * THUMBNAIL_WIDTH / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, THUMBNAIL_WIDTH, height, true);
    }

    public static Bitmap addBlueBorder(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int border = Math.max(2, bitmap.getWidth() / 60);
        Bitmap framed = Bitmap.createBitmap(bitmap.getWidth() + 2 * border, bitmap.getHeight() + 2 * border, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(framed);
        canvas.drawColor(BORDER_COLOR);
        canvas.drawBitmap(bitmap, border, border, null);
        return framed;
    }

    /** A white triangle in the middle, the mark of a clip. */
    public static Bitmap addPlayIcon(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marked);
        float size = Math.min(marked.getWidth(), marked.getHeight()) / 4f;
        float cx = marked.getWidth() / 2f;
        float cy = marked.getHeight() / 2f;
        Path triangle = new Path();
        triangle.moveTo(cx - size / 2, cy - size / 2);
        triangle.lineTo(cx + size / 2, cy);
        triangle.lineTo(cx - size / 2, cy + size / 2);
        triangle.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawPath(triangle, paint);
        return marked;
    }
}
