package com.aliyun.iot.link.ui.component.wheelview;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Something drawn over a wheel (a mask, a unit after the selected item), in the wheel's content
 * area.
 */
public interface WheelLayer {

    void onDraw(ILopWheelView wheelView, Canvas canvas, Rect coord);
}
