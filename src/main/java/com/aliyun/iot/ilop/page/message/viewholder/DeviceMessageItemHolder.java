/*
 * Renders a device message row with an optional top divider, a device name, the message body, a
 * device icon and a footer time. initView caches the row's child views, and bindItemData fills
 * them from a DeviceMessageItemData. When device details or the icon address are missing,
 * bindItemData falls back to fixed text and a default drawable. Icons load through Glide, and the
 * default drawable also serves as placeholder and error image.
 */
package com.aliyun.iot.ilop.page.message.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.message.R;
import com.aliyun.iot.ilop.page.message.base.BaseItemHolder;
import com.aliyun.iot.ilop.page.message.data.DeviceMessageItemData;
import com.aliyun.iot.ilop.page.message.utils.ResourceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 设备消息ViewHolder
 */
public class DeviceMessageItemHolder extends BaseItemHolder<DeviceMessageItemData> {

    public View mdivide;
    public TextView mDeviceName;
    public TextView mDeviceStatus;
    public ImageView mDeviceIcon;
    public TextView mTime;

    public DeviceMessageItemHolder(View itemView, int channelId) {
        super(itemView, channelId);
    }

    @Override
    public void initView(View itemView) {
        mdivide = itemView.findViewById(R.id.message_common_itemview_divide);
        mDeviceName = itemView.findViewById(R.id.message_common_itemview_mainhead);
        mDeviceStatus = itemView.findViewById(R.id.message_common_itemview_subhead);
        mDeviceIcon = itemView.findViewById(R.id.message_common_itemview_icon);
        mTime = itemView.findViewById(R.id.message_common_itemview_time);
    }

    @Override
    public void bindItemData(DeviceMessageItemData data) {
        // The divider is set on every bind, so a recycled row does not keep the previous item's
        // visibility.
        mdivide.setVisibility(data.isNeedTopDivide ? View.VISIBLE : View.GONE);
        if(data.extData != null){
            // The nickname is used whenever it is non-null, even if empty; only a null nickname
            // falls back to the product name.
            mDeviceName.setText(data.extData.nickName == null ? data.extData.productName : data.extData.nickName);
            mDeviceStatus.setText(data.body == null ? "" : data.body);
            if(TextUtils.isEmpty(data.extData.icon)){
                // Clearing the Glide target cancels any load still pending for this recycled view,
                // so a late result cannot replace the default icon.
                Glide.with(itemView).clear(mDeviceIcon);
                mDeviceIcon.setImageResource(R.drawable.component_device_icon_default);
            }else{
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.component_device_icon_default) //图片加载出来前，显示的图片
                        .error(R.drawable.component_device_icon_default); //图片加载失败后，显示的图片

                Glide.with(itemView)
                        .load(data.extData.icon)
                        .apply(requestOptions)
                        .into(mDeviceIcon);
            }

        }else{
            // Without device details every field is reset, so nothing from the row's previous item
            // stays visible.
            mDeviceName.setText(ResourceUtil.getString(R.string.messag_page_unknown_device));
            mDeviceStatus.setText("");
            Glide.with(itemView).clear(mDeviceIcon);
            mDeviceIcon.setImageResource(R.drawable.component_device_icon_default);
        }

        mTime.setText(data.footerDate);
    }
}
