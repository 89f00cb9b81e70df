/*
 * List adapter that inflates the shared-device row layout for each item and hands binding to
 * SharedDeviceViewHolder.convert.
 */
package com.aliyun.iot.ilop.page.share.share;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.iot.ilop.share.R;
import com.aliyun.iot.modules.api.model.ShareDeviceModue;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class ShareDeviceAdapter extends BaseQuickAdapter<ShareDeviceModue, SharedDeviceViewHolder> {
    /**
     * The given list becomes the adapter's data, so callers that edit that list must notify the
     * adapter afterwards.
     */
    public ShareDeviceAdapter(@Nullable List<ShareDeviceModue> data) {
        super(R.layout.share_shared_device_list_recycle_item, data);
    }

    @Override
    public void convert(@NonNull SharedDeviceViewHolder helper, ShareDeviceModue item) {
        helper.convert(item);
    }
}
