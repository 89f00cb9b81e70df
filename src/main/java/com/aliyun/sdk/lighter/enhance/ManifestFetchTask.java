/*
 * Runs on the worker thread started by BHAPreloadManager.preload and fetches the manifest for uri.
 * It posts the result, possibly null, to the main looper as a ManifestParseTask, so parsing and
 * every callback happen on the main thread.
 */
package com.aliyun.sdk.lighter.enhance;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.sdk.lighter.runtime.BHAManifestManager;


public class ManifestFetchTask implements Runnable {
    public final BHAPreloadManager manager;
    public final Uri uri;
    public final LoadCallback callback;

    public ManifestFetchTask(BHAPreloadManager manager, Uri uri, LoadCallback callback) {
        this.manager = manager;
        this.uri = uri;
        this.callback = callback;
    }

    @Override
    public void run() {
        final String content = BHAManifestManager.getInstance().fetchManifest(uri);
        final Handler mainHandler = new Handler(Looper.getMainLooper()); // 主线程Handler
        // 在主线程处理结果
        mainHandler.post(new ManifestParseTask(this, content));
    }
}
