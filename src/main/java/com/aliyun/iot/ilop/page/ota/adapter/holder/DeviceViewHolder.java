/*
 * Binds one normal-section device to a MineOTAListItem row, setting its title, its image and
 * whether its underline shows.
 */
package com.aliyun.iot.ilop.page.ota.adapter.holder;

import android.view.View;

import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.ilop.page.ota.base.BaseViewHolder;
import com.aliyun.iot.ilop.page.ota.view.MineOTAListItem;

public class DeviceViewHolder extends BaseViewHolder<OTADeviceSimpleInfo> {

    public MineOTAListItem mItem;

    public DeviceViewHolder(View itemView) {
        super(itemView);
        // A view of any other type leaves mItem null, and bindData then does nothing.
        if (itemView instanceof MineOTAListItem) {
            mItem = (MineOTAListItem) itemView;
        }
    }

    @Override
    public void bindData(OTADeviceSimpleInfo data, boolean isLastData) {
        if (mItem == null) {
            return;
        }

        // A null device leaves the row showing whatever it last held.
        if (data == null) {
            return;
        }


        mItem.setTitle(data.deviceName);
        mItem.showDeviceImage(data.image);

        // This hides the underline on the last row and shows it on every other row.
        if (isLastData) {
            mItem.showUnderLine(false);
        } else {
            mItem.showUnderLine(true);
        }
    }

    /**
     * Left empty because the adapter calls the isLastData form for these rows.
     */
    @Override
    public void bindData(OTADeviceSimpleInfo data, int position) {

    }
}
