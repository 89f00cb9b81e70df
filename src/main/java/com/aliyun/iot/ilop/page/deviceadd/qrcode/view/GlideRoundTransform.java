/*
 * Center-crops an image for Glide and then redraws it with rounded corners. The constructor
 * converts the corner radius from dp to pixels using the application's display metrics. transform
 * runs CenterCrop first and hands the cropped bitmap to roundCrop. roundCrop paints it through a
 * shader into a same-size ARGB_8888 bitmap, taken from Glide's pool when possible. The static
 * radius is shared by every instance and each construction overwrites it, so the one-argument
 * static roundCrop uses the radius of the most recently built instance.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class GlideRoundTransform extends CenterCrop {

    /**
     * Radius in pixels of the most recently constructed instance, used by the static roundCrop.
     */
    public static float radius = 10;

    private final float mRadius;

    public GlideRoundTransform(Context context) {
        // Defaults the corner radius to 10 dp.
        this(context, 10.0f);
    }

    /**
     * @param dipRadious 圆角半径
     */
    public GlideRoundTransform(Context context,float dipRadious) {

        // For example, 10 dp on a screen with density 3 gives a 30-pixel radius.
        mRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,dipRadious,
                AApplication.getInstance().getResources()
                        .getDisplayMetrics());
        GlideRoundTransform.radius = mRadius;
    }

    @Override public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = super.transform(pool, toTransform, outWidth, outHeight);
        // Rounding uses this instance's own radius, not the shared static one.
        return roundCrop(pool, bitmap, mRadius);
    }

    public static Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        return roundCrop(pool, source, radius);
    }

    private static Bitmap roundCrop(BitmapPool pool, Bitmap source, float radius) {
        // A null input passes through as null, so a failed crop produces no output bitmap.
        if (source == null) return null;

        // A pooled bitmap of the exact size is reused when available; a null from the pool falls
        // back to createBitmap.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

    Canvas canvas = new Canvas(result);
    Paint paint = new Paint();
    paint.setShader(new BitmapShader(source,  Shader.TileMode.CLAMP,  Shader.TileMode.CLAMP));
    paint.setAntiAlias(true);
    // The rectangle covers the full source, so only the corners are cut and the size is unchanged.
    RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    public String getId() {
        // The radius is rounded to whole pixels, so 30.4 and 29.6 both give the class name
        // followed by 30.
        return GlideRoundTransform.class.getName() + Math.round(mRadius);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
