/*
 * Turns PTZ touch gestures into repeated camera commands. Pressing down pauses the live stream and
 * starts a timer that fires at once and then every 250 ms, and each run sends the latest action
 * and speed. Dragging updates those two fields from the touch angle and the orientation mode.
 * Releasing resumes the stream and stops the timer, while a reset only stops the timer.
 */
package com.aliyun.iotx.linkvisual.page.ipc.activity.main;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iotx.linkvisual.page.ipc.PtzTouchListener;

import java.util.Timer;
import java.util.TimerTask;

public class IpcPtzTouchListener implements PtzTouchListener {

    final IPCameraActivity activity;

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Volatile because the touch callbacks write these fields while the Timer's own background
     * thread reads them on each repeat run; -1 means no action has been chosen yet.
     */
    volatile int speed;
    volatile int action;

    public IpcPtzTouchListener(IPCameraActivity activity) {
        this.activity = activity;

        speed = -1;
        action = -1;
    }

    /**
     * Sets the action and speed back to -1 and cancels the timer. A cancelled Timer cannot be scheduled
     * again, so startRepeat always builds a new one.
     */
    private void stopRepeat() {
        action = -1;
        speed = -1;
        timer.cancel();
    }

    private void startRepeat() {
        timerTask = new IpcPtzRepeatTask(this);
        timer = new Timer();
        timer.schedule(timerTask, 0, 250);
    }

    @Override
    public void onTouch(float rx, float ry, float angle, int max) {
        ALog.d("IPCameraActivity", "ptz- onTouch: " + rx + "  , " + angle);
        speed = IPCameraActivity.getOrientationMode(activity);
        action = IPCameraActivity.getOrientationFromAngle(activity, angle);
    }

    @Override
    public void onActionDown() {
        ALog.d("IPCameraActivity", "ptz- onActionDown");
        IPCameraActivity.playLiveStream(activity, false);
        startRepeat();
    }

    @Override
    public void onActionUp() {
        ALog.d("IPCameraActivity", "ptz- onActionUp");
        IPCameraActivity.playLiveStream(activity, true);
        stopRepeat();
    }

    @Override
    public void onReset() {
        ALog.d("IPCameraActivity", "ptz- onReset");
        stopRepeat();
    }
}
