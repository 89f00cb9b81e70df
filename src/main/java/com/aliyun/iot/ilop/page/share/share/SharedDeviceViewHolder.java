/*
 * Binds one shared-device row, filling its divider, description, icon and title from a
 * ShareDeviceModue each time the adapter binds the row.
 */
package com.aliyun.iot.ilop.page.share.share;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.aliyun.iot.ilop.share.R;
import com.aliyun.iot.modules.api.model.ShareDeviceModue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;

public class SharedDeviceViewHolder extends BaseViewHolder {

    public ImageView ivIcon;

    public SharedDeviceViewHolder(View view) {
        super(view);
        // The icon view is looked up once here because Glide loads into the ImageView itself.
        ivIcon = itemView.findViewById(R.id.share_shared_device_list_recycle_item_icon);
    }

    public void convert(ShareDeviceModue deviceModel) {
        // The divider is hidden on the first row and shown on every other row.
        if (getAdapterPosition() == 0) {
            this.setGone(R.id.share_shared_device_list_recycle_item_cutline, false);
        } else {
            this.setGone(R.id.share_shared_device_list_recycle_item_cutline, true);
        }

        this.setText(R.id.share_shared_device_list_recycle_item_desc, deviceModel.getDescription());

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.component_device_icon_default)
                .error(R.drawable.component_device_icon_default);


        // The product image is used when present, otherwise the category image; the default device
        // icon shows while loading and when loading fails.
        String img = deviceModel.getProductImage();

        if (TextUtils.isEmpty(img)) {
            img = deviceModel.getCategoryImage();
        }

        Glide.with(itemView.getContext()).load(img).apply(options).into(ivIcon);

        // The nickname is the title when not empty, otherwise the product name is.
        if (!TextUtils.isEmpty(deviceModel.getNickName())) {
            this.setText(R.id.share_shared_device_list_recycle_item_title, deviceModel.getNickName());
        } else {
            this.setText(R.id.share_shared_device_list_recycle_item_title, deviceModel.getProductName());
        }
    }
}
