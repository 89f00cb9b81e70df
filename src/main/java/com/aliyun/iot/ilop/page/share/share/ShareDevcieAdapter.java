/*
 * Binds a list of ShareDeviceModue items to list rows inflated from
 * share_shared_device_list_recycle_item, and leaves the filling of each row to
 * SharedDeviceViewHolder.
 */
package com.aliyun.iot.ilop.page.share.share;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.aliyun.iot.ilop.share.R;
import com.aliyun.iot.modules.api.model.ShareDeviceModue;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class ShareDevcieAdapter extends BaseQuickAdapter<ShareDeviceModue, SharedDeviceViewHolder> {

    public ShareDevcieAdapter(@Nullable List<ShareDeviceModue> data) {
        super(R.layout.share_shared_device_list_recycle_item, data);
    }

    @Override
    public void convert(@NonNull SharedDeviceViewHolder helper, ShareDeviceModue item) {
        // All view binding is delegated to the holder, so changes to what a row shows belong in
        // SharedDeviceViewHolder.convert, not here.
        helper.convert(item);
    }

}
