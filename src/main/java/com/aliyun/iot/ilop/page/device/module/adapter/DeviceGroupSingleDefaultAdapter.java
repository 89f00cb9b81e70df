/*
 * Lists the devices that belong to a group in its default, non-editing view. isAllGroup is fixed
 * at construction and decides, on every bind, whether each row shows its delete icon; the
 * all-devices group shows none. addDeviceData either replaces or extends the contents,
 * getDeviceGroupSingleDefaultList hands out the live list, and removeItem drops one device by
 * iotId. A delete tap passes the list and the row position to OnDeleteDeviceListener.
 */
package com.aliyun.iot.ilop.page.device.module.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.response.ListDevicesResponse;
import com.aliyun.iot.ilop.page.device.utils.DeviceCommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备组合默认模式下，单个设备项
 */
public class DeviceGroupSingleDefaultAdapter extends RecyclerView.Adapter<DeviceGroupSingleDefaultAdapter.DeviceGroupSingleViewHolder> {
    public final static String TAG = "DeviceGroupSingleAddAdapter";

    public List<ListDevicesResponse.Device> list;
    /**
     * Read in bindData, so changing it only affects rows once they are rebound.
     */
    public boolean isAllGroup;

    public DeviceGroupSingleDefaultAdapter(boolean isAllGroup) {
        this.isAllGroup = isAllGroup; // 是否是全部设备分组
        this.list = new ArrayList<>();
    }

    /**
     * needClear true replaces the whole contents, e.g. 4 old devices plus a batch of 2 leaves 2;
     * false appends, leaving 6.
     */
    public void addDeviceData(List<ListDevicesResponse.Device> devices, boolean needClear) {
        if (needClear) {
            list.clear();
        }
        list.addAll(devices);
        ALog.d(TAG, "--default list--" + list.size() + "----" + devices.size());
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy, so edits through it need a notify call to
     * show.
     */
    public List<ListDevicesResponse.Device> getDeviceGroupSingleDefaultList() {
        return list;
    }

    public void addDeviceData(ListDevicesResponse.Device device) {
        list.add(device);
        ALog.d(TAG, "--default list--" + list.size() + "----" + device);
        notifyDataSetChanged();
    }

    public interface OnDeleteDeviceListener {
        /**
         * Receives the displayed list itself together with the position bound to the tapped row.
         */
        void onDeleteDevice(List<ListDevicesResponse.Device> list, int position);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Same matching as the add adapter: first case-insensitive iotId match only, skipping null
     * entries and empty ids; no match means no change and no redraw.
     */
    public void removeItem(String iotId) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ListDevicesResponse.Device device = list.get(i);
                if (device != null && !TextUtils.isEmpty(device.iotId) && device.iotId.equalsIgnoreCase(iotId)) {
                    list.remove(i);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public OnDeleteDeviceListener listener;

    public void setOnDeleteDevice(OnDeleteDeviceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final DeviceGroupSingleViewHolder holder,final int position) {
        // Rows whose iotId is null or empty return before any binding or click handler is set.
        if (TextUtils.isEmpty(list.get(position).iotId)) return;
        boolean isLast = position == getItemCount() - 1;
        holder.bindData(list.get(position), isLast);

        holder.ivDeviceDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener has to be registered before the first tap because it is called
                // without a check.
                listener.onDeleteDevice(list, position);
            }
        });
    }

    @Override
    public DeviceGroupSingleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_activity_group_item, parent, false);

        return new DeviceGroupSingleViewHolder(itemView);
    }


    public class DeviceGroupSingleViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivDeviceLogo;
        public ImageView ivDeviceDelete;
        public TextView tvDeviceName;
        public ImageView ivDeviceEdit;
        public View viewLine; // 底部的line

        public DeviceGroupSingleViewHolder(View itemView) {
            super(itemView);
            ivDeviceLogo = (ImageView) itemView.findViewById(R.id.iv_device_logo);
            ivDeviceDelete = (ImageView) itemView.findViewById(R.id.iv_device_delete);
            tvDeviceName = (TextView) itemView.findViewById(R.id.tv_device_name);
            ivDeviceEdit = (ImageView) itemView.findViewById(R.id.iv_device_edit);
            viewLine  = itemView.findViewById(R.id.view_line);
            // The logo is made visible once per holder; the delete and edit icons are set in
            // bindData because isAllGroup governs them.
            ivDeviceLogo.setVisibility(View.VISIBLE);
        }

        public void bindData(ListDevicesResponse.Device data,boolean isLast) {
            tvDeviceName.setText(TextUtils.isEmpty(data.nickName) ? data.productName : data.nickName);
            DeviceCommonUtil.showDeviceImage(ivDeviceLogo, data.productImage);
            // The edit icon is hidden on every bind; the delete icon shows only when this adapter
            // is not for the all-devices group.
            ivDeviceEdit.setVisibility(View.GONE);
            if (isAllGroup) {
                ivDeviceDelete.setVisibility(View.GONE);
            } else {
                ivDeviceDelete.setVisibility(View.VISIBLE);
            }
            if (isLast) {
                viewLine.setVisibility(View.GONE);
            } else {
                viewLine.setVisibility(View.VISIBLE);
            }
        }
    }



}
