/*
 * Binds each DeviceSnippet to a row of the device-choice list. The BaseQuickAdapter base inflates
 * the fixed item layout and calls convert for each row, which loads the device image, shows the
 * nickname or falls back to the device name when the nickname is empty, and shows the row divider
 * on every row except the last data row.
 */
package com.aliyun.iot.ilop.page.scene.condition.device;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.modules.api.intelligence.response.DeviceSnippet;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ChooseDeviceAdapter extends BaseQuickAdapter<DeviceSnippet, BaseViewHolder> {
    public ChooseDeviceAdapter(@Nullable List<DeviceSnippet> data) {
        // The data list may be null. The layout id given here is the one whose views convert looks
        // up by id.
        super(R.layout.scene_list_item_choose_device, data);
    }

    @Override
    public void convert(BaseViewHolder helper, DeviceSnippet item) {
        ImageView iconIv = ((ImageView) helper.getView(R.id.choose_device_item_iv));
        TextView nameTv = ((TextView) helper.getView(R.id.choose_device_item_name_tv));

        //图标
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.component_device_icon_default)
                .error(R.drawable.component_device_icon_default);

        // Glide loads item.getImage() asynchronously. The default device icon is used both while
        // loading and on failure, so an absent or broken image URL still leaves an icon.
        Glide.with(helper.itemView.getContext())
                .load(item.getImage())
                .apply(requestOptions)
                .into(iconIv);

        //名称
        nameTv.setText(TextUtils.isEmpty(item.getNickName()) ? item.getDeviceName() : item.getNickName());

        // The adapter position counts header rows, so the last data row sits at mData.size() +
        // getHeaderLayoutCount() - 1. Only that row hides its divider.
        if (helper.getAdapterPosition() == mData.size() + getHeaderLayoutCount() - 1) {
            helper.setVisible(R.id.divider, false);
        } else {
            // Visibility is set explicitly in both branches because row views are recycled, and a
            // holder that once hid its divider as the last row may be reused for an earlier row.
            helper.setVisible(R.id.divider, true);
        }
    }
}
