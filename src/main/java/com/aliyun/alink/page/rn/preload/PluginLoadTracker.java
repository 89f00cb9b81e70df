package com.aliyun.alink.page.rn.preload;

/**
 * Follows one plugin load for its listener: each step adds its share to the progress (the listener
 * hears the running total, at most 100); success or the first failure ends it, heard once.
 */
public class PluginLoadTracker {
    public final String url;
    public final OnLoadCompleteListener listener;
    public int progress = 0;
    public boolean finished = false;

    public PluginLoadTracker(String url, OnLoadCompleteListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public synchronized void onLoadProgressChange(int step) {
        if (finished) {
            return;
        }
        progress = Math.min(100, progress + step);
        if (listener instanceof OnLoadProgressChangedListener) {
            ((OnLoadProgressChangedListener) listener).onLoadProgressChange(progress);
        }
    }

    public synchronized void onSuccess() {
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public synchronized void onFailure(int errorCode, String msg) {
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) {
            listener.onFailure(errorCode, msg);
        }
    }
}
