package com.aliyun.sdk.lighter.protocol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Loads an image URL into a view; the callback (may be null) hears how it went.
 */
public interface IBHAImageLoader {
    void setImageUrl(Context context, ImageView ivView, String url, IBHADataCallback<Drawable> callback);
}
