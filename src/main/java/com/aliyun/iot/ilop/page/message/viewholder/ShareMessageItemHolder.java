/*
 * Renders a device sharing invitation and lets the user answer it. initView caches the row's views
 * and registers the holder as click listener for the agree and refuse buttons. bindItemData fills
 * the name, icon, time and description, and shows the buttons only for pending invitations the
 * user received. A button click builds a ShareMessageReplyEvent with the bound item and a reply
 * code, then posts it on the MoBus channel given at construction.
 */
package com.aliyun.iot.ilop.page.message.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.message.MoBus.MoBus;
import com.aliyun.iot.ilop.page.message.MoBus.ShareMessageReplyEvent;
import com.aliyun.iot.ilop.page.message.R;
import com.aliyun.iot.ilop.page.message.base.BaseItemHolder;
import com.aliyun.iot.ilop.page.message.data.ShareMessageItemData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ShareMessageItemHolder extends BaseItemHolder<ShareMessageItemData> implements View.OnClickListener{

    public View mCommondArea;
    public TextView mAgree;
    public TextView mRefuse;
    public View mdivide;
    public TextView mDeviceName;
    public TextView mDeviceStatus;
    public ImageView mDeviceIcon;
    public TextView mTime;
    /**
     * Kept here as well as passed to the base class because onClick posts replies on this channel.
     */
    public int channelId;

    public ShareMessageItemHolder(View itemView, int channelId) {
        super(itemView, channelId);
        this.channelId = channelId;
    }

    @Override
    public void initView(View itemView) {
        mdivide = itemView.findViewById(R.id.message_common_itemview_divide);
        mDeviceName = itemView.findViewById(R.id.message_common_itemview_mainhead);
        mDeviceStatus = itemView.findViewById(R.id.message_common_itemview_subhead);
        mDeviceIcon = itemView.findViewById(R.id.message_common_itemview_icon);
        mTime = itemView.findViewById(R.id.message_common_itemview_time);
        mAgree = itemView.findViewById(R.id.message_itemview_share_agree);
        mRefuse = itemView.findViewById(R.id.message_itemview_share_refuse);
        mCommondArea = itemView.findViewById(R.id.message_itemview_share_commond);
        mAgree.setOnClickListener(this);
        mRefuse.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        ShareMessageReplyEvent event = new ShareMessageReplyEvent();
        // The event carries whatever getItemData returns at click time, which is the item this
        // holder currently shows after the latest bind.
        event.setShareMessageData(getItemData());
        int id = v.getId();
        // Agree posts reply code 1 and refuse posts 0; a click on any other view builds the event
        // but posts nothing.
        if (id == R.id.message_itemview_share_agree) {
            event.setReplyCode(1);
            MoBus.getInstance().postEvent(channelId, event);
        } else if (id == R.id.message_itemview_share_refuse) {
            event.setReplyCode(0);
            MoBus.getInstance().postEvent(channelId, event);
        }
    }

    @Override
    public void bindItemData(ShareMessageItemData data) {
        mdivide.setVisibility(data.isNeedTopDivide ? View.VISIBLE : View.GONE);
        // The product name is preferred; when it is null or empty the device name is shown
        // instead.
        mDeviceName.setText(TextUtils.isEmpty(data.productName) ? data.deviceName : data.productName);

        if(TextUtils.isEmpty(data.productImage)){
            // Cancels a load still pending on this recycled view so it cannot replace the default
            // icon set next.
            Glide.with(itemView).clear(mDeviceIcon);
            mDeviceIcon.setImageResource(R.drawable.component_device_icon_default);
        }else{
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.component_device_icon_default) //图片加载出来前，显示的图片
                    .error(R.drawable.component_device_icon_default); //图片加载失败后，显示的图片

            Glide.with(itemView)
                    .load(data.productImage)
                    .apply(requestOptions)
                    .into(mDeviceIcon);
        }

        mTime.setText(data.footerDate);
        // A null description becomes an empty string, clearing any text left from the row's
        // previous item.
        String desc = data.description == null ? "" : data.description;
        mDeviceStatus.setText(desc);

        // Hidden first on every bind, so a recycled row never keeps reply buttons from an earlier
        // item.
        mCommondArea.setVisibility(View.GONE);
        // Reply buttons only for a receiver whose share is still pending
        if(data.isReceiver == 1 && data.status == -1){
            mCommondArea.setVisibility(View.VISIBLE);
        }
    }
}
