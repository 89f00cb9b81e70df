/*
 * Shows a single date label as a list row: initView caches the date text view and each bind copies
 * the item's date string into it.
 */
package com.aliyun.iot.ilop.page.message.viewholder;

import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.message.R;
import com.aliyun.iot.ilop.page.message.base.BaseItemHolder;
import com.aliyun.iot.ilop.page.message.data.DateItemData;

public class DateItemHolder extends BaseItemHolder<DateItemData> {

    public TextView mDate;

    public DateItemHolder(View itemView, int channelId) {
        super(itemView, channelId);
    }

    @Override
    public void initView(View itemView) {
        mDate = itemView.findViewById(R.id.message_itemview_date);
    }

    @Override
    public void bindItemData(DateItemData data) {
        mDate.setText(data.date);

    }
}
