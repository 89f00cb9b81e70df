package com.aliyun.iot.aep.page.rn;

import com.aliyun.alink.page.rn.loading.ImageInfo;
import com.facebook.datasource.DataSubscriber;

/**
 * Fetches a preset page's background image (only a background of type Image) into the disk cache.
 */
public class BackgroundPreloader {
    public static void preload(ImageInfo background, DataSubscriber<Void> subscriber) {
        if (background == null || background.getType() != ImageInfo.ImageType.Image) {
            return;
        }
        ImagePrefetcher.prefetch(background, subscriber);
    }
}
