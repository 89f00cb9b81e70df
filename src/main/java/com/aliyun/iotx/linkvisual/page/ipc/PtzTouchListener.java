package com.aliyun.iotx.linkvisual.page.ipc;

/**
 * Hears a finger on the pan and tilt pad: down, each move (the offset from the centre, its angle in degrees
 * and the largest offset), up, and a reset.
 */
public interface PtzTouchListener {
    void onTouch(float rx, float ry, float angle, int max);

    void onActionDown();

    void onActionUp();

    void onReset();
}
