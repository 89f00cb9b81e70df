/*
 * Draws a rounded-corner card from a fixed background layer with a second image sliding across it
 * in an endless loop. init loads both layers, taking the alternative moving image when Customize
 * reports a customized build, and sets up a ValueAnimator whose updates move that layer and
 * request a redraw. onDraw starts the animator on its first pass. Later passes render both layers
 * into a view-sized bitmap, clip it to 28dp corners and draw it. clear stops the animation and
 * frees the bitmap, after which nothing more is drawn.
 */
package com.aliyun.iot.deviceadd.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.customize.Customize;
import com.aliyun.iot.ilop.component.R;

public class GoAnimateView extends View {

    public Drawable[] layers;
    public LayerDrawable layerDrawable;
    public ValueAnimator valueAnimator;
    public Paint p = new Paint();
    public Bitmap mBitmap;

    public GoAnimateView(Context context) {
        super(context);
        init();
    }

    public GoAnimateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GoAnimateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Places the moving layer's left edge at the animated value, keeping its intrinsic width and
     * current bottom, then schedules a redraw.
     */
    private void updateLayerBounds(ValueAnimator valueAnimator) {
        layers[1].setBounds((Integer) valueAnimator.getAnimatedValue(), 0, (Integer) valueAnimator.getAnimatedValue() + layers[1].getIntrinsicWidth(), layers[1].getBounds().bottom);
        postInvalidate();
    }

    private Bitmap drawableToBitamp(Drawable drawable) {
        // 取View的宽高
        int w = getWidth();
        int h = getHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // Each call replaces mBitmap with a new bitmap, using ARGB_8888 unless the drawable
        // reports itself opaque, in which case RGB_565 is used.
        mBitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(mBitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return mBitmap;
    }

    private void init() {
        layers = new Drawable[2];

        layers[0] = getResources().getDrawable(R.drawable.ilop_component_device_connent_back);
        layers[1] = getResources().getDrawable(R.drawable.ilop_component_animation_img);
        if (Customize.getInstance().isCustomized()) {
            layers[1] = getResources().getDrawable(R.drawable.ilop_component_animation_img_app_factory);
        }
        layers[1].setBounds(layers[1].getIntrinsicWidth(), 0, 0, layers[1].getBounds().bottom);

        layerDrawable = new LayerDrawable(layers);

        // Animates the left edge from minus to plus the moving image's width. For a 200px image it
        // runs from -200 (just off the left edge) to 200 every 1250 ms, then repeats.
        valueAnimator = ValueAnimator.ofInt(-layers[1].getIntrinsicWidth(), layers[1].getIntrinsicWidth());
        valueAnimator.setDuration(1250);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.addUpdateListener(animation -> updateLayerBounds(animation));
    }


    //把将要绘制的icon 做圆角处理

    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) { // 保持颜色不变 ， 四个周边的弧度为pixels
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels; // 像素

        paint.setAntiAlias(true);// 防止边缘的锯齿
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The grey fill only acts as a mask: with SRC_IN in the next steps, bitmap pixels survive
        // only inside this rounded rectangle, and the corners stay transparent.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置相交模式
        canvas.drawBitmap(bitmap, rect, rect, paint);// 以Mode.SRC_IN模式合并bitmap和已经绘制的图形
        return output;
    }


    public void clear() {
        if (null != layerDrawable) {

            layerDrawable = null;
        }

        if (null != valueAnimator) {

            // Cancelling before dropping the reference stops further update callbacks from moving
            // the layer and invalidating.
            valueAnimator.cancel();
            valueAnimator = null;
        }

        if (null != mBitmap) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The first draw only starts the animator and paints nothing; later frames are rendered
        // while layerDrawable is set. After clear both fields are null, so neither branch runs.
        if (null != valueAnimator && !valueAnimator.isStarted()) {
            valueAnimator.start();
        } else if (null != layerDrawable) {
            // The corner radius is 28dp converted to pixels, for example 84px at a density of 3.
            canvas.drawBitmap(toRoundCorner(drawableToBitamp(layerDrawable), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, AApplication.getInstance().getResources().getDisplayMetrics())), 0, 0, p);
        }
    }

}
