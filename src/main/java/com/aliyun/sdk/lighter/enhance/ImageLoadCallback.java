/*
 * Ends the prefetch branch after an image load by reporting the last 10 of progress and onSuccess
 * with the manager's params. Success and failure are handled alike, so a failed image never fails
 * the preload; the URL is kept only for the log line.
 */
package com.aliyun.sdk.lighter.enhance;

import android.graphics.drawable.Drawable;

import com.aliyun.sdk.lighter.protocol.IBHADataCallback;
import com.aliyun.sdk.lighter.utils.BHALogUtils;

public class ImageLoadCallback implements IBHADataCallback<Drawable> {
    public final PrefetchCallback prefetchCallback;
    public final String imageUrl;

    public ImageLoadCallback(PrefetchCallback prefetchCallback, String imageUrl) {
        this.prefetchCallback = prefetchCallback;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onSuccess(Drawable data) {
        BHALogUtils.logi("BHAPreloadManager", "handleImageLoader finished, url:" + imageUrl);
        prefetchCallback.callback.onLoadProgressChange(10);
        prefetchCallback.callback.onSuccess(prefetchCallback.manager.params);
    }

    @Override
    public void onFail(String msg) {
        BHALogUtils.logi("BHAPreloadManager", "handleImageLoader failed, url:" + imageUrl);
        prefetchCallback.callback.onLoadProgressChange(10);
        prefetchCallback.callback.onSuccess(prefetchCallback.manager.params);
    }
}
