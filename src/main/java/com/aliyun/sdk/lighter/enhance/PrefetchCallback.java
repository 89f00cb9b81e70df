/*
 * Receives BHADataPrefetch events for one preload run and turns them into LoadCallback progress. A
 * successful completion reports 30 and onSuccess, while a failed one reports nothing.
 * handleImageLoader loads the image through the global image loader into a throwaway ImageView and
 * leaves the last 10 to ImageLoadCallback; when the URL is null it reports 10 and onSuccess at
 * once.
 */
package com.aliyun.sdk.lighter.enhance;

import android.widget.ImageView;

import com.aliyun.sdk.lighter.context.BHAGlobal;
import com.aliyun.sdk.lighter.utils.BHALogUtils;


public class PrefetchCallback implements BHADataPrefetch.ICompleteCallback {
    public final BHAPreloadManager manager;
    public final LoadCallback callback;

    public PrefetchCallback(BHAPreloadManager manager, LoadCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void complete(boolean success) {
        if (success) {
            BHALogUtils.logi("BHAPreloadManager", "preload4DataPrefetch finished" );
            callback.onLoadProgressChange(30);
            callback.onSuccess(manager.params);
        }
    }

    @Override
    public void handleImageLoader(String url) {
        if (url != null) {
            BHAGlobal.instance().imageLoader()
                    .setImageUrl(manager.context,
                            new ImageView(manager.context), url, new ImageLoadCallback(this, url));
        } else {
            BHALogUtils.logi("BHAPreloadManager", "handleImageLoader finished, url:" + url);
            callback.onLoadProgressChange(10);
            callback.onSuccess(manager.params);
        }
    }
}
