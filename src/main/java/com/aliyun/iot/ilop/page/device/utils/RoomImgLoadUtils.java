package com.aliyun.iot.ilop.page.device.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.aliyun.iot.ilop.page.device.R;
import com.bumptech.glide.Glide;

/**
 * A room's background picture: the room's own (by url) or, when it has none, the default one.
 */
public class RoomImgLoadUtils {

    public static void loadRoomImageBig(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.device_room_default_image);
            return;
        }
        Glide.with(imageView.getContext()).load(url).placeholder(R.drawable.device_room_default_image)
                .error(R.drawable.device_room_default_image).into(imageView);
    }
}
