/*
 * Loads an image URL into an ImageView with Glide, caching decoded resources on disk, and reports
 * success or failure to the supplied callback.
 */
package com.aliyun.iot.aep.sdk.lighter4ilop.handler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.aliyun.sdk.lighter.protocol.IBHADataCallback;
import com.aliyun.sdk.lighter.protocol.IBHAImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * Handle BHA's Image loading
 */
public class BHAImageLoader implements IBHAImageLoader {
    @Override
    public void setImageUrl(Context context, ImageView ivView, String url, final IBHADataCallback<Drawable> callback) {
        RequestOptions requestOptions = new RequestOptions();
        // DiskCacheStrategy.RESOURCE caches the decoded, transformed resource rather than the
        // original source data.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        // The listener runs before Glide updates the target, so the callback hears of the outcome
        // at the same point the view would.
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                callback.onFail(e.getLocalizedMessage());
                // Returning false in both listener methods lets Glide continue its default
                // handling, so the target still receives the image or the error placeholder.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                callback.onSuccess(resource);
                return false;
            }
        }).apply(requestOptions).into(ivView);
    }
}
