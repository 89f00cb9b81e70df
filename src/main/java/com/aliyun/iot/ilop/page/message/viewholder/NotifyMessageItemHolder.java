/*
 * Renders a notification row from a NotifyMessageItemData: title, body, footer time, an optional
 * top divider and an icon. initView caches the row's child views once, and bindItemData refills
 * every one of them on each bind, so a recycled row carries nothing over from its previous item.
 */
package com.aliyun.iot.ilop.page.message.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.message.R;
import com.aliyun.iot.ilop.page.message.base.BaseItemHolder;
import com.aliyun.iot.ilop.page.message.data.NotifyMessageItemData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 通知ViewHolder
 */
public class NotifyMessageItemHolder extends BaseItemHolder<NotifyMessageItemData> {

    public View mdivide;
    public TextView mMainHead;
    public TextView mSubHead;
    public ImageView mItemIcon;
    public TextView mTime;

    public NotifyMessageItemHolder(View itemView, int channelId) {
        super(itemView, channelId);
    }


    @Override
    public void initView(View itemView) {
        mdivide = itemView.findViewById(R.id.message_common_itemview_divide);
        mMainHead = itemView.findViewById(R.id.message_common_itemview_mainhead);
        mSubHead = itemView.findViewById(R.id.message_common_itemview_subhead);
        mItemIcon = itemView.findViewById(R.id.message_common_itemview_icon);
        mTime = itemView.findViewById(R.id.message_common_itemview_time);
    }

    @Override
    public void bindItemData(NotifyMessageItemData data) {
        mdivide.setVisibility(data.isNeedTopDivide ? View.VISIBLE : View.GONE);
        mMainHead.setText(data.title);
        if(data.extData != null){
            // Unlike the device and share rows, the icon address is handed to Glide without an
            // emptiness check whenever extData exists. The placeholder and error drawables cover
            // the wait and a failed load.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.ilop_message_notify_icon_default) //图片加载出来前，显示的图片
                    .error(R.drawable.ilop_message_notify_icon_default); //图片加载失败后，显示的图片

            Glide.with(itemView)
                    .load(data.extData.icon)
                    .apply(requestOptions)
                    .into(mItemIcon);
        }else{
            // Cancels any load still pending on this recycled view before setting the default
            // icon, so a late result cannot overwrite it.
            Glide.with(itemView).clear(mItemIcon);
            mItemIcon.setImageResource(R.drawable.ilop_message_notify_icon_default);
        }

        mTime.setText(data.footerDate);
        mSubHead.setText(data.body);
    }
}
