/*
 * Runs a one-minute countdown. startTimer schedules a TimerTask every second on a background
 * Timer, and each tick posts to a main-thread handler that reports the remaining seconds, or
 * completion, to the listener. The task is kept in a static field so that cancelTimer can stop it.
 * Only the most recently started task is reachable that way.
 */
package com.aliyun.iot.aep.oa.page.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownTask {

    public static TimerTask timerTask;

    public static Handler handler = new Handler(Looper.getMainLooper());

    public static void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    static public void startTimer(final Context context, final OnCountDownListener listener) {
        final Timer timer = new Timer();
        timerTask = new TimerTask() {
            // Ticks report 60 down to 1, and the 61st tick, about 60 seconds after start, calls
            // countDownComplete.
            private int remainingSeconds = 60;

            @Override
            public boolean cancel() {
                timer.cancel();
                return super.cancel();
            }

            public void run() {
                // 由于Timer不是运行在Ui线程中，所以这里用handler.post()方式
                handler.post(new Runnable() {
                    public void run() {
                        if (remainingSeconds > 0) {
                            if (listener != null) {
                                listener.countDownOngoing(remainingSeconds);
                            }
                        } else {

                            if (listener != null) {
                                listener.countDownComplete();
                            }
                            // The Timer thread is stopped here, or when cancelTimer cancels the
                            // task.
                            timer.cancel();
                        }
                        remainingSeconds--;
                    }
                });
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }
}
