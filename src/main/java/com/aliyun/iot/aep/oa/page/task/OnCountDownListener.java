/*
 * Callback contract for a countdown: remaining seconds each tick, then completion.
 */
package com.aliyun.iot.aep.oa.page.task;

public interface OnCountDownListener {

    void countDownOngoing(int seconds);

    void countDownComplete();
}
