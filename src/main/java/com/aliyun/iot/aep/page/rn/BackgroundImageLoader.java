package com.aliyun.iot.aep.page.rn;

import com.aliyun.alink.page.rn.loading.ImageInfo;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Loads a routed page's background image (only a background of type Image) into the decoded image
 * cache, so the page shows it at once.
 */
public class BackgroundImageLoader {
    public static DataSource<Void> load(ImageInfo background, DataSubscriber<Void> subscriber) {
        if (background == null || background.getType() != ImageInfo.ImageType.Image || background.getUri() == null) {
            return null;
        }
        DataSource<Void> source = Fresco.getImagePipeline()
                .prefetchToBitmapCache(ImageRequest.fromUri(background.getUri()), null);
        if (subscriber != null) {
            source.subscribe(subscriber, CallerThreadExecutor.getInstance());
        }
        return source;
    }
}
