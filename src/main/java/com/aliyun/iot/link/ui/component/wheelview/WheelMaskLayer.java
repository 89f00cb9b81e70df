/*
 * Paints a vertical gradient mask over the rectangle a wheel view passes to onDraw, using the
 * view's shared Paint and caching the gradient between frames.
 */
package com.aliyun.iot.link.ui.component.wheelview;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import androidx.annotation.NonNull;

/**
 * 蒙版层，绘制一个蒙版
 */
public class WheelMaskLayer implements WheelLayer {

    public int[] colors;
    public float[] positions;

    public Shader mMask;
    public int mMaskHeight;

    public WheelMaskLayer(@NonNull int[] colors, @NonNull float[] positions) {
        this.colors = colors;
        this.positions = positions;
    }

    @Override
    public void onDraw(ILopWheelView weelView, Canvas canvas, Rect coord) {
        // The cached gradient is keyed only on height, and mMaskHeight starts at 0, so the first
        // draw of a non-empty rect always builds one.
        if (coord.height() != mMaskHeight) {
            mMask = new LinearGradient(coord.centerX(), coord.top, coord.centerX(), coord.bottom, colors, positions, Shader.TileMode.CLAMP);
            mMaskHeight = coord.height();
        }

        Paint paint = weelView.getPaint();
        paint.setShader(mMask);
        canvas.drawRect(coord, paint);
        // Clearing the shader keeps this gradient from tinting later drawing done with the view's
        // shared Paint.
        paint.setShader(null);
    }

}
