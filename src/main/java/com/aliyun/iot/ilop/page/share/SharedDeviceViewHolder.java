/*
 * Fills one shared-device row with a divider, an icon, a description and a title. The constructor
 * looks up the four views once, and update rebinds them for each ShareDevice the adapter passes
 * in, using fallbacks when fields are empty.
 */
package com.aliyun.iot.ilop.page.share;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.share.pojo.ShareDevice;
import com.aliyun.iot.ilop.share.R;

import unnamed.jn;
import unnamed.jv;
import unnamed.pn;

public class SharedDeviceViewHolder extends RecyclerView.c0 {

    public View cutline;
    public ImageView ivIcon;
    public TextView desc;
    public TextView title;

    public SharedDeviceViewHolder(View itemView) {
        super(itemView);

        cutline = itemView.findViewById(R.id.share_shared_device_list_recycle_item_cutline);
        ivIcon = (ImageView) itemView.findViewById(R.id.share_shared_device_list_recycle_item_icon);
        desc = (TextView) itemView.findViewById(R.id.share_shared_device_list_recycle_item_desc);
        title = (TextView) itemView.findViewById(R.id.share_shared_device_list_recycle_item_title);
    }

    public void update(ShareDevice shareDevice, boolean isFirst) {

        // Visibility is set in both branches, because a reused holder may come from a row where
        // the divider was hidden or shown.
        if (isFirst) {
            cutline.setVisibility(View.GONE);
        } else {
            cutline.setVisibility(View.VISIBLE);
        }

        desc.setText(shareDevice.getDescription());

        jv options = new jv()
                .c(R.drawable.component_device_icon_default)
                .a(R.drawable.component_device_icon_default);

        // The product image is used when it is non-empty; otherwise the category image path is
        // used, which may itself be empty.
        String productImage = shareDevice.getProductImage();
        String cateImage = shareDevice.getCategoryImage();
        String imagePath = cateImage;
        if (!TextUtils.isEmpty(productImage)) {
            imagePath = productImage;
        }

        pn<Drawable> request = jn.e(itemView.getContext()).a(imagePath);
        request.a(options);
        request.a(ivIcon);

        // Falls back to the product name when the nickname is null or empty.
        if (!TextUtils.isEmpty(shareDevice.getNickName())) {
            title.setText(shareDevice.getNickName());
        } else {
            title.setText(shareDevice.getProductName());
        }
    }
}
