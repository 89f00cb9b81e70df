/*
 * Drives a RecyclerView of message items of mixed kinds. getItemViewType turns each item into its
 * ItemDataType's typeValue; createItemHolder turns that value back into a type and inflates the
 * matching layout and holder; onBindViewHolder hands the item at the position to the holder's
 * updateItemData. dataList is the adapter's own list: setDataList replaces its contents,
 * addDataList appends, and notifyShareMsgReply edits one share entry in place. Each of these ends
 * with a full notifyDataSetChanged. channelId is given to every holder created.
 */
package com.aliyun.iot.ilop.page.message.pagecontrol.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.message.R;
import com.aliyun.iot.ilop.page.message.base.BaseItemHolder;
import com.aliyun.iot.ilop.page.message.data.BaseMessageItemData;
import com.aliyun.iot.ilop.page.message.data.ShareMessageItemData;
import com.aliyun.iot.ilop.page.message.viewholder.DateItemHolder;
import com.aliyun.iot.ilop.page.message.viewholder.DeviceMessageItemHolder;
import com.aliyun.iot.ilop.page.message.viewholder.NotifyMessageItemHolder;
import com.aliyun.iot.ilop.page.message.viewholder.ShareMessageItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页面Item适配器
 */
public class MessagePageRecycleViewPullAdapter extends RecyclerView.Adapter {
    public static final String TAG = "MessagePageRecycleViewPullAdapter";

    /**
     * Public and also returned as-is by getDataList, so changes made through either reference show
     * up in the list only after a notify call.
     */
    public List<BaseMessageItemData> dataList = new ArrayList<>();

    // 传给各ItemHolder的channelId，方便处理不同channel的特殊业务
    public int channelId;

    public MessagePageRecycleViewPullAdapter(int channelId){
        this.channelId = channelId;
    }

    /**
     * channelId keeps Java's default of 0 here.
     */
    public MessagePageRecycleViewPullAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds for every holder this adapter creates, since createItemHolder only builds
        // BaseItemHolder subclasses.
        if (null != holder && dataList != null) {
            ((BaseItemHolder)holder).updateItemData(dataList.get(position));
        }
    }

    /**
     * 根据viewType类型，创建ItemView
     */
    private BaseItemHolder createItemHolder(ViewGroup parent, int viewType) {
        // Converts the int from getItemViewType back into the enum; the default branch below
        // leaves the holder null.
        BaseMessageItemData.ItemDataType itemDatatype = BaseMessageItemData.ItemDataType.getValueType(viewType);
        BaseItemHolder itemHolder = null;
        switch (itemDatatype) {
            case ITEM_DEVICE_MESSAGE:
                // Inflates with the application's base context and attachToRoot false, leaving the
                // RecyclerView to attach the view.
                View deviceMsgView = LayoutInflater.from(AApplication.getInstance().getBaseContext()).inflate(R.layout.ilop_message_itemview_common, parent, false);
                itemHolder = new DeviceMessageItemHolder(deviceMsgView, channelId);
                break;
            case ITEM_NOTIFY_MESSAGE:
                View notificationView = LayoutInflater.from(AApplication.getInstance().getBaseContext()).inflate(R.layout.ilop_message_itemview_common, parent, false);
                itemHolder = new NotifyMessageItemHolder(notificationView, channelId);
                break;
            case ITEM_SHARE_MESSAGE:
                View shareMsgView = LayoutInflater.from(AApplication.getInstance().getBaseContext()).inflate(R.layout.ilop_message_itemview_share, parent, false);
                itemHolder = new ShareMessageItemHolder(shareMsgView, channelId);
                break;
            case ITEM_DATEITEM:
                View dateItemView = LayoutInflater.from(AApplication.getInstance().getBaseContext()).inflate(R.layout.ilop_message_itemview_date, parent, false);
                itemHolder = new DateItemHolder(dateItemView, channelId);
                break;
            // Uses the common layout with a notification holder; this is also the type
            // getItemViewType gives for empty lists, out-of-range positions and null entries.
            case ITEM_DEFAULT:
                View defaultView = LayoutInflater.from(AApplication.getInstance().getBaseContext()).inflate(R.layout.ilop_message_itemview_common, parent, false);
                itemHolder = new NotifyMessageItemHolder(defaultView, channelId);
                break;
            default:
                itemHolder = null;
                break;
        }
        return itemHolder;
    }

    /**
     * 设置新数据
     */
    public void setDataList(List<BaseMessageItemData> dataList) {
        // Copies the entries into the adapter's list, so later changes to the caller's list do not
        // reach the adapter; a null argument just empties the list, for example 5 items become 0.
        if (null == this.dataList) {
            this.dataList = new ArrayList<>();
        }

        this.dataList.clear();
        if (null != dataList) {
            this.dataList.addAll(dataList);
        }

        notifyDataSetChanged();
    }

    /**
     * 添加数据到已有列表后方
     */
    public void addDataList(List<BaseMessageItemData> dataList) {

        // A null list is logged and ignored, and no refresh is sent.
        if (null == dataList) {
            ILog.e(TAG, "the datalist which will be add is null");
            return;
        }

        if (null == this.dataList) {
            this.dataList = new ArrayList<>();
        }

        this.dataList.addAll(dataList);

        // Refreshes the whole list rather than only the appended range.
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<BaseMessageItemData> getDataList(){
        return dataList;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list, a position past the end or a null entry all fall back to ITEM_DEFAULT, so
        // a type is always returned.
        if (null == dataList || dataList.size() <= 0) {
            return BaseMessageItemData.ItemDataType.ITEM_DEFAULT.typeValue;
        }

        if (position > dataList.size() - 1) {
            return BaseMessageItemData.ItemDataType.ITEM_DEFAULT.typeValue;
        }

        BaseMessageItemData data = dataList.get(position);
        if (null == data) {
            return BaseMessageItemData.ItemDataType.ITEM_DEFAULT.typeValue;
        }

        return data.getItemDataType().typeValue;
    }

    public void replyShareMessage() {
    }

    /**
     * 按recordId更新已有分享消息卡片的状态和描述
     */
    public void notifyShareMsgReply(ShareMessageItemData itemData) {
        if (null == itemData) {
            return;
        }

        // 需要刷新self.dataList中的该条数据
        List<BaseMessageItemData> dataSource = getDataList();
        // Only ShareMessageItemData entries are compared, by recordId through TextUtils.equals,
        // which also counts two null IDs as equal.
        for(BaseMessageItemData data : dataSource) {
            if (data instanceof ShareMessageItemData) {
                ShareMessageItemData itemdata = (ShareMessageItemData)data;
                if (TextUtils.equals(itemdata.recordId, itemData.recordId)) {
                    itemdata.status = itemData.status;
                    itemdata.description = itemData.description;
                    // Stops at the first match, so with duplicate recordIds only the earliest
                    // entry takes the new status and description.
                    break;
                }
            }
        }

        // Refreshes even when no entry matched.
        notifyDataSetChanged();
    }
}
