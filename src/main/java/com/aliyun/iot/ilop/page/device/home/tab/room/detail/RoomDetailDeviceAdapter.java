/*
 * Binds each DeviceData to the room item layout in BaseQuickAdapter's convert. switchOf finds a
 * device's switch property by matching property identifiers against SwitchManager's switch list,
 * and the presenter uses the same lookup when it sets a switch. Taps on the switch button are sent
 * out through the adapter's child click listener, separately from taps on the row.
 */
package com.aliyun.iot.ilop.page.device.home.tab.room.detail;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.iot.SwitchManager;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.DeviceData;
import com.aliyun.iot.modules.api.model.BaseDevicePropertyModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * The devices of a room, two in a row: name, online or offline, and the switch of those that have one
 * (selected when on).
 */
public class RoomDetailDeviceAdapter extends BaseQuickAdapter<DeviceData, BaseViewHolder> {

    public RoomDetailDeviceAdapter(List<DeviceData> data) {
        super(R.layout.room_detail_device_item_layout, data);
    }

    /**
     * The header, footer and empty views, which take a whole row.
     */
    public boolean isFix(int type) {
        return type == HEADER_VIEW || type == FOOTER_VIEW || type == EMPTY_VIEW;
    }

    /**
     * The device's switch property, or none.
     */
    public static BaseDevicePropertyModel switchOf(DeviceData item) {
        // Returns the first property whose identifier is in the switch list. It returns null both
        // when the device has no property list and when no property matches.
        if (item.getPropertyList() == null) {
            return null;
        }
        for (BaseDevicePropertyModel property : item.getPropertyList()) {
            if (SwitchManager.getSwitchList().contains(property.getIdentifier())) {
                return property;
            }
        }
        return null;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, DeviceData item) {
        helper.setText(R.id.room_detail_device_name_tv, TextUtils.isEmpty(item.getNickName()) ? item.getProductName() : item.getNickName());
        // A device counts as online when its cloud status is 1 or when it is online locally.
        boolean online = item.getStatus() == 1 || item.isLocalOnline();
        helper.setText(R.id.room_detail_device_status_tv, online ? R.string.device_home_device_online : R.string.device_home_device_offline);
        BaseDevicePropertyModel power = switchOf(item);
        View actionBtn = helper.getView(R.id.deviceActionBtn);
        // The switch is hidden when the device has no switch property. It shows as selected only
        // when the value is the string "1", and it is disabled while the device is offline.
        actionBtn.setVisibility(power == null ? View.GONE : View.VISIBLE);
        actionBtn.setSelected(power != null && "1".equals(power.getValue()));
        actionBtn.setEnabled(online);
        // The button is registered as a child click, so the host can tell a switch tap from a tap
        // on the whole row.
        helper.addOnClickListener(R.id.deviceActionBtn);
    }
}
