/*
 * Draws an inline image so its vertical center sits on the middle of the font's ascent-to-descent
 * band rather than resting on the baseline.
 */
package com.aliyun.iot.aep.Util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

public class CenterAlignImageSpan extends ImageSpan {


    public CenterAlignImageSpan(Bitmap b) {
        super(b);
    }

    public CenterAlignImageSpan(Drawable d) {
        super(d);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable d = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // This is the midpoint of baseline+ascent and baseline+descent, minus half the drawable's
        // height. For example, y=100, ascent=-40 and descent=10 give 85, so a 30-pixel-high
        // drawable starts at 70.
        int transY = (y + fm.descent + y + fm.ascent) / 2 - d.getBounds().bottom / 2;//计算y方向的位移
        canvas.save();
        canvas.translate(x, transY);//绘制图片位移一段距离
        d.draw(canvas);
        canvas.restore();
    }
}
