/*
 * Extends the wheel's suffix layer so that its width reference is measured from maxValue at the
 * selected item's text size, once, before the base layer draws the suffix.
 */
package com.aliyun.iot.ilop.page.device.countdown.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.aliyun.iot.link.ui.component.wheelview.ILopWheelView;
import com.aliyun.iot.link.ui.component.wheelview.WheelSuffixLayer;

/**
 * A wheel's unit label placed after the widest value (maxValue), so it stays put while the wheel turns.
 */
public class MyWheelSuffixLayer extends WheelSuffixLayer {
    public final String maxValue;

    public MyWheelSuffixLayer(String suffix, float suffixTextSize, int suffixTextColor, int suffixTextMarginLeft, String maxValue) {
        super(suffix, suffixTextSize, suffixTextColor, suffixTextMarginLeft);
        this.maxValue = maxValue;
    }

    @Override
    public void onDraw(ILopWheelView wheelView, Canvas canvas, Rect coord) {
        // Measures only while the width is still 0, so the first draw that has a wheel sets it and
        // later draws reuse it; a null maxValue leaves the width to the base layer.
        if (mTextContentMaxWidth == 0 && wheelView != null && maxValue != null) {
            Paint paint = wheelView.getPaint();
            // The wheel's own Paint is set to the selected text size before measuring, so the
            // width matches how the selected item is drawn.
            paint.setTextSize(wheelView.getSelectedItemTextSize());
            mTextContentMaxWidth = paint.measureText(maxValue);
        }
        super.onDraw(wheelView, canvas, coord);
    }
}
