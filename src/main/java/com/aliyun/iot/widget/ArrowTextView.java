/*
 * Text view that paints a rounded, light-coloured bubble with a small triangular pointer at its
 * top centre, then lets TextView draw the text over it.
 */
package com.aliyun.iot.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class ArrowTextView extends TextView {
    public ArrowTextView(Context context) {
        super(context);
    }

    public ArrowTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrowTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setColor(0xFFF6F7F8);
        int height=getHeight();
        int width=getWidth();

        // The bubble extends 20 px beyond the padding on every side, so the padding must be at
        // least 20 for its edges to stay inside the view.
        RectF rect=new RectF(getPaddingLeft()-20,getPaddingTop()-20,width-getPaddingRight()+20,height-getPaddingBottom()+20);    //外面的矩形边框
        canvas.drawRoundRect(rect,30,30,paint);

        Path path = new Path();
        // The tip sits at the top edge in the centre, and the 60 px base lies on the top padding
        // line; for width 200 and top padding 30 the points are (100,0), (70,30) and (130,30).
        path.moveTo(width/2,0);
        path.lineTo(width/2-30,getPaddingTop());
        path.lineTo(width/2+30,getPaddingTop());
        path.close();
        canvas.drawPath(path,paint);

        // Called last so the text paints on top of the bubble.
        super.onDraw(canvas);
    }
}
