/*
 * Reposts itself through the given handler every second, writing powerSwitch and the formatted
 * time left into the TextView and counting its own field down by one on each pass.
 */
package com.aliyun.iot.ilop.page.device.countdown.adapter;

import android.os.Handler;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.device.R;

/**
 * Shows a running countdown's time left in its row, once a second, until it runs out.
 */
public class CountdownRunnable implements Runnable {
    public final Handler handler;
    public TextView holder;
    public int secondUntilFinished;
    public String powerSwitch;

    public CountdownRunnable(Handler handler, TextView holder, int secondUntilFinished) {
        this.handler = handler;
        this.holder = holder;
        this.secondUntilFinished = secondUntilFinished;
    }

    @Override
    public void run() {
        // Setting holder to null ends the loop at the next pass.
        if (holder == null) {
            return;
        }
        // At zero the text is cleared and nothing is reposted, so the loop stops.
        if (secondUntilFinished <= 0) {
            holder.setText("");
            return;
        }
        // For example, 3725 seconds shows as 01:02:05; the hours are not capped at two digits.
        String time = String.format("%02d:%02d:%02d", secondUntilFinished / 3600, secondUntilFinished % 3600 / 60, secondUntilFinished % 60);
        holder.setText(holder.getContext().getString(R.string.device_countdown_time_left, powerSwitch, time));
        secondUntilFinished--;
        handler.postDelayed(this, 1000);
    }
}
