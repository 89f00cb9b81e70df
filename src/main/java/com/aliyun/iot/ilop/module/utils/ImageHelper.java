/*
 * Loads a device image from a URL into an ImageView with Glide, showing the default device icon
 * while the load runs, and ignores a null view.
 */
package com.aliyun.iot.ilop.module.utils;

import android.widget.ImageView;

import com.aliyun.iot.ilop.page.device.add.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ImageHelper {

    /**
     * 加载设备图片
     *
     * @param imageView imageView
     * @param url       url
     */
    public static void showDeviceImage(ImageView imageView, String url) {
        if (null == imageView) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.component_device_icon_default);

        // The request is tied to the view's context, so Glide follows that context's lifecycle.
        Glide.with(imageView.getContext()).load(url).apply(requestOptions).into(imageView);
    }


}
