package com.aliyun.iotx.linkvisual.page.ipc;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through per interval: clicks that follow within it are dropped.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    public static final long DEFAULT_INTERVAL = 500;

    public final long interval;
    public long lastClickTime;

    public DebouncedClickListener() {
        this(DEFAULT_INTERVAL);
    }

    public DebouncedClickListener(long interval) {
        this.interval = interval;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return;
        }
        lastClickTime = now;
        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
