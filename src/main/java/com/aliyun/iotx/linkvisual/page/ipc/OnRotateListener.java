/*
 * Callback for one rotation step: degrees turned since the previous event, plus the pivot point.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

/**
 * 手势旋转监听事件
 *
 */

public interface OnRotateListener {
    void onRotate(float deltaDegree, float centerX, float centerY);
}
