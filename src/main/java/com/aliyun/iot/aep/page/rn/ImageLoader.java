package com.aliyun.iot.aep.page.rn;

import com.aliyun.alink.page.rn.loading.ImageInfo;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Loads a page's image (an ImageInfo of type Image) decoded, resized when asked; the subscriber
 * hears it on the main thread. The caller closes the data source when its view goes.
 */
public class ImageLoader {
    public static DataSource<CloseableReference<CloseableImage>> load(ImageInfo info, ResizeOptions resizeOptions,
                                                                      DataSubscriber<CloseableReference<CloseableImage>> subscriber) {
        if (info == null || info.getUri() == null) {
            return null;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(info.getUri())
                .setResizeOptions(resizeOptions)
                .build();
        DataSource<CloseableReference<CloseableImage>> source =
                Fresco.getImagePipeline().fetchDecodedImage(request, null);
        source.subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
        return source;
    }
}
