/*
 * Turns two-finger movement into rotation steps. When a pointer goes down or up while the event
 * holds exactly two pointers, the slope of the line through pointers 0 and 1 is stored; each move
 * with two or more pointers computes the new slope, converts both to angles and reports their
 * difference with the pair's midpoint.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.view.MotionEvent;

/**
 * view旋转手势检测
 *
 */

public class RotateGestureDetector {

     public float x1, y1;
     public float x2, y2;
     public float prevSlope;
     public float currSlope;

    /**旋转监听事件*/
    public OnRotateListener listener;

    public RotateGestureDetector(OnRotateListener listener) {
        this.listener = listener;
    }

    /**
     * 记录两点坐标并计算两点之间连线的斜率
     * @param event
     * @return
     */
    private float computeSlope(MotionEvent event) {
        x1 = event.getX(0);
        y1 = event.getY(0);
        x2 = event.getX(1);
        y2 = event.getY(1);
        return (y2 - y1) / (x2 - x1);
    }

    /**
     * 旋转视图
     * @param event
     */
    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                //有两个点接触屏幕
                if (event.getPointerCount() == 2) {
                    prevSlope = computeSlope(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //有两个点接触，并在自由移动时
                if (event.getPointerCount() > 1) {
                    //计算两点中点和斜率
                    currSlope = computeSlope(event);
                    // atan maps a slope into (-90, 90) degrees: slope 1 gives 45 and slope 0 gives
                    // 0, so turning from 1 to 0 reports -45.
                    Double deltaDegree = (Math.toDegrees(Math.atan(currSlope)) - Math.toDegrees(Math.atan(prevSlope)));
                    // Steps larger than 120 degrees, such as the line passing vertical (89 to -89
                    // gives -178), are dropped, yet prevSlope still advances.
                    if (Math.abs(deltaDegree) <= 120) {
                        //转动图片
                        if (listener != null) {
                            listener.onRotate(deltaDegree.floatValue(), (x1 + x2) / 2, (y1 + y2) / 2);
                        }
                    }
                    prevSlope = currSlope;
                }
                break;
        }
    }
}
