/*
 * Binds one owned-device row from an OwnerDeviceData and the adapter's choice mode. The mode
 * decides whether the trailing slot shows the arrow or the choice mark, and the selected flag
 * picks the mark's image. The icon loads through Glide from the product image or, failing that,
 * the category image, with a default icon as placeholder and on error. The title prefers the
 * nickname over the product name.
 */
package com.aliyun.iot.ilop.page.share.owner;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.aliyun.iot.ilop.share.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Row for one owned device: icon and name, then either the arrow (SINGLE) or the choice mark
 * (MULTI), which shows whether the device is selected.
 */
public class MyDeviceViewHolder extends BaseViewHolder {

    public ImageView ivIcon;
    public ImageView ivChoice;

    public MyDeviceViewHolder(View view) {
        super(view);
        // Both image views are looked up once per holder and reused on every rebind.
        ivIcon = itemView.findViewById(R.id.share_my_device_list_recycle_item_icon);
        ivChoice = itemView.findViewById(R.id.share_my_device_list_recycle_item_right_device_choice);
    }

    public void convert(OwnerDeviceData deviceData, ChoiceType choiceType) {
        // The first row hides its divider, and every other row shows it.
        this.setGone(R.id.share_my_device_list_recycle_item_cutline, getAdapterPosition() != 0);

        // Exactly one of the choice mark and the arrow is visible: the mark in MULTI, the arrow in
        // SINGLE.
        this.setGone(R.id.share_my_device_list_recycle_item_right_device_choice, choiceType == ChoiceType.MULTI);
        this.setGone(R.id.share_my_device_list_recycle_item_right_arrow, choiceType != ChoiceType.MULTI);
        // The mark is set in both modes, so a row switched to MULTI already shows the right state.
        ivChoice.setImageResource(deviceData.getSelected() ? R.drawable.ilop_share_device_item_choice : R.drawable.ilop_share_device_item_unchoice);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.component_device_icon_default)
                .error(R.drawable.component_device_icon_default);
        // 没有产品图片时使用品类图片
        String img = deviceData.getProductImage();
        if (TextUtils.isEmpty(img)) {
            img = deviceData.getCategoryImage();
        }
        // Glide ties the load to the row's context and replaces any earlier load into the same
        // view when the holder is reused.
        Glide.with(itemView.getContext()).load(img).apply(options).into(ivIcon);

        if (!TextUtils.isEmpty(deviceData.getNickName())) {
            this.setText(R.id.share_my_device_list_recycle_item_title, deviceData.getNickName());
        } else {
            this.setText(R.id.share_my_device_list_recycle_item_title, deviceData.getProductName());
        }
    }

    /**
     * SINGLE shows the arrow, and a tap opens the device's sub-users; MULTI shows the mark, and a
     * tap toggles the pick.
     */
    public enum ChoiceType {
        SINGLE, MULTI
    }
}
