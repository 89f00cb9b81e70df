package com.aliyun.sdk.lighter.enhance;

import com.alibaba.fastjson.JSONObject;

/**
 * Gathers a preload's stages for one listener. Each stage adds its share of the progress and says
 * it succeeded; the listener hears the running total, and success once the total reaches 100. The
 * first failure ends it: the listener hears it once, and nothing after it.
 */
public class LoadCallback {
    public final OnLoadCompleteListener listener;
    public int progress = 0;
    public boolean finished = false;

    public LoadCallback(OnLoadCompleteListener listener) {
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

    public synchronized void onSuccess(JSONObject params) {
        if (finished || progress < 100) {
            return;
        }
        finished = true;
        if (listener != null) {
            listener.onSuccess(params);
        }
    }

    public synchronized void onFailure(int errorCode, String errorMessage) {
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) {
            listener.onFailure(errorCode, errorMessage);
        }
    }
}
