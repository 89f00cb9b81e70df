package com.aliyun.iot.link.ui.component.wheelview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

/**
 * A unit (hours, minutes, ...) written right after the selected item: the text size in sp, its
 * colour, and the gap to the item in dp.
 */
public class WheelSuffixLayer implements WheelLayer {

    public String mSuffix;
    public float mSuffixTextSize;
    public int mSuffixTextColor;
    public int mSuffixTextMarginLeft;
    /** The width of the widest item text; measured on the selected item when still 0. */
    public float mTextContentMaxWidth;

    public WheelSuffixLayer(String suffix, float suffixTextSize, int suffixTextColor, int suffixTextMarginLeft) {
        mSuffix = suffix;
        mSuffixTextSize = suffixTextSize;
        mSuffixTextColor = suffixTextColor;
        mSuffixTextMarginLeft = suffixTextMarginLeft;
    }

    @Override
    public void onDraw(ILopWheelView wheelView, Canvas canvas, Rect coord) {
        if (wheelView == null || mSuffix == null) {
            return;
        }
        Paint paint = wheelView.getPaint();
        if (mTextContentMaxWidth == 0 && wheelView.getSelectedItemData() != null) {
            paint.setTextSize(wheelView.getSelectedItemTextSize());
            mTextContentMaxWidth = paint.measureText(wheelView.getItemDisplayText(wheelView.getSelectedItemData()));
        }
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mSuffixTextSize,
                wheelView.getResources().getDisplayMetrics()));
        paint.setColor(mSuffixTextColor);
        paint.setTextAlign(Paint.Align.LEFT);
        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mSuffixTextMarginLeft,
                wheelView.getResources().getDisplayMetrics());
        float x = coord.centerX() + mTextContentMaxWidth / 2 + margin;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = coord.centerY() - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(mSuffix, x, baseline, paint);
    }
}
