/*
 * Binds each owned device through MyDeviceViewHolder using one choice mode shared by all rows,
 * SINGLE at first.
 */
package com.aliyun.iot.ilop.page.share.owner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.iot.ilop.share.R;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * The owner's devices; rows are bound by MyDeviceViewHolder in the current choice mode. Changing
 * the mode clears every selection.
 */
public class MyDeviceAdapter extends BaseQuickAdapter<OwnerDeviceData, MyDeviceViewHolder> {

    public MyDeviceViewHolder.ChoiceType choiceType = MyDeviceViewHolder.ChoiceType.SINGLE;

    public MyDeviceAdapter(@Nullable List<OwnerDeviceData> data) {
        super(R.layout.share_my_device_list_recycle_item, data);
    }

    /**
     * Clears the selected flag on every device in the adapter's data and rebinds all rows, so no
     * stale marks remain when the mode flips either way.
     */
    public void setChoiceType(MyDeviceViewHolder.ChoiceType choiceType) {
        this.choiceType = choiceType;
        for (OwnerDeviceData data : getData()) {
            data.setSelected(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public void convert(@NonNull MyDeviceViewHolder helper, OwnerDeviceData item) {
        // Every bind passes the adapter's current mode to the holder.
        helper.convert(item, choiceType);
    }
}
