package unnamed;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.sdk.lighter.enhance.OnLoadCompleteListener;

/**
 * Follows a page's preload through its stages (manifest, data prefetch, offline resources), each
 * reporting its share of the progress: the listener hears of success once the shares add up to 100,
 * or of the first failure; it hears once.
 */
public class LoadCallback {
    public static final int COMPLETE = 100;

    private final OnLoadCompleteListener listener;
    private int progress;
    private boolean finished;

    public LoadCallback(OnLoadCompleteListener listener) {
        this.listener = listener;
    }

    /** Adds a stage's share to the progress. */
    public synchronized void onLoadProgressChange(int share) {
        progress = Math.min(COMPLETE, progress + share);
    }

    public synchronized int getProgress() {
        return progress;
    }

    /** A stage succeeded; the whole preload has when the progress is complete. */
    public void onSuccess(JSONObject params) {
        synchronized (this) {
            if (finished || progress < COMPLETE) {
                return;
            }
            finished = true;
        }
        if (listener != null) {
            listener.onSuccess(params);
        }
    }

    public void onFailure(int errorCode, String errorMessage) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        if (listener != null) {
            listener.onFailure(errorCode, errorMessage);
        }
    }
}
