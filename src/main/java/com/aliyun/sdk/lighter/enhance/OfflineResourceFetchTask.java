/*
 * Downloads one offline resource on its own thread, with no extra headers, and hands the result to
 * the main thread. Non-empty content goes to SaveResourceTask, which stores it and adds
 * progressStep. Null or empty content goes to ResourceFailureTask, so each finished fetch yields
 * one success call or one failure call.
 */
package com.aliyun.sdk.lighter.enhance;

import android.os.Handler;
import android.os.Looper;


public class OfflineResourceFetchTask implements Runnable {
    public final BHAPreloadManager manager;
    public final BHAOfflineResourceFetcher fetcher;
    public final String resourceUrl;
    public final BHAOfflineResourceManager offlineManager;
    public final LoadCallback callback;
    public final int progressStep;

    public OfflineResourceFetchTask(BHAPreloadManager manager, BHAOfflineResourceFetcher fetcher, String resourceUrl, BHAOfflineResourceManager offlineManager, LoadCallback callback, int progressStep) {
        this.manager = manager;
        this.fetcher = fetcher;
        this.resourceUrl = resourceUrl;
        this.offlineManager = offlineManager;
        this.callback = callback;
        this.progressStep = progressStep;
    }

    @Override
    public void run() {
        final String remoteResource = fetcher.requestRemoteResource(resourceUrl, null);
        if (remoteResource != null && remoteResource.length() > 0) {
            new Handler(Looper.getMainLooper()).post(new SaveResourceTask(this, remoteResource));
        } else {
            new Handler(Looper.getMainLooper()).post(new ResourceFailureTask(this));
        }
    }
}
