package com.aliyun.iot.aep.page.rn;

import com.aliyun.alink.page.rn.loading.ImageInfo;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Fetches a page's image into the disk cache ahead of the page; the subscriber hears when it is
 * there or failed.
 */
public class ImagePrefetcher {
    public static DataSource<Void> prefetch(ImageInfo info, DataSubscriber<Void> subscriber) {
        if (info == null || info.getUri() == null) {
            return null;
        }
        DataSource<Void> source = Fresco.getImagePipeline()
                .prefetchToDiskCache(ImageRequest.fromUri(info.getUri()), null);
        if (subscriber != null) {
            source.subscribe(subscriber, CallerThreadExecutor.getInstance());
        }
        return source;
    }
}
