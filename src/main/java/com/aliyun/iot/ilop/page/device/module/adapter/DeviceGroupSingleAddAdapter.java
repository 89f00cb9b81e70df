/*
 * Lists devices that can be added to a group, with each row's trailing icon turned into an add
 * button. The adapter starts empty and is filled through either addDeviceData overload; removeItem
 * takes a device out by iotId once it is handled. Tapping the add icon passes the adapter's live
 * list and the tapped position to OnDeleteDeviceListener, which decides what to do with that
 * device.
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

public class DeviceGroupSingleAddAdapter extends RecyclerView.Adapter<DeviceGroupSingleAddAdapter.DeviceGroupSingleViewHolder> {
    public final static String TAG = "DeviceGroupSingleAddAdapter";

    /**
     * Created empty in the constructor and changed only through the add and remove methods shown
     * here.
     */
    public List<ListDevicesResponse.Device> list;

    /**
     * With isAdd false nothing is appended but the rows are still rebound; the log shows the new
     * total and the batch size, e.g. 5 and 2 after adding two devices to three.
     */
    public void addDeviceData(List<ListDevicesResponse.Device> devices, boolean isAdd) {
        if (isAdd) {
            list.addAll(devices);
        }
        ALog.d(TAG, "--add list--" + list.size() + "----" + devices.size());
        notifyDataSetChanged();
    }

    public void addDeviceData(ListDevicesResponse.Device device) {
        list.add(device);
        ALog.d(TAG, "--add list--" + list.size() + "----" + device);
        notifyDataSetChanged();
    }

    public interface OnDeleteDeviceListener {
        /**
         * Receives the same list the adapter displays, so changes made to it show after the next
         * notify call.
         */
        void onAddDevice(List<ListDevicesResponse.Device> list, int position);
    }

    public DeviceGroupSingleAddAdapter() {
        this.list = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Removes only the first device whose iotId matches case-insensitively, so removeItem("ab1")
     * removes a device with iotId "AB1". Null entries and devices with empty ids are skipped, and
     * with no match nothing changes and nothing is redrawn.
     */
    public void removeItem(String iotId) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ListDevicesResponse.Device device  = list.get(i);
                if (device != null && !TextUtils.isEmpty(device.iotId) && device.iotId.equalsIgnoreCase(iotId)) {
                    list.remove(i);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public OnDeleteDeviceListener listener;

    public void setOnAddDevice(OnDeleteDeviceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final DeviceGroupSingleViewHolder holder,final int position) {
        // Only the final row hides its bottom divider.
        boolean isLast = position == getItemCount() - 1;
        holder.bindData(list.get(position), isLast);

        holder.ivDeviceDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener must be set before the first tap, since it is called without a
                // check.
                listener.onAddDevice(list, position);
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
            // The add drawable, the visible logo and the hidden edit icon are set once per holder,
            // because bindData never changes them.
            ivDeviceDelete.setImageResource(R.drawable.device_ic_group_add);
            ivDeviceLogo.setVisibility(View.VISIBLE);
            ivDeviceEdit.setVisibility(View.GONE);
        }

        public void bindData(ListDevicesResponse.Device data,boolean isLast) {
            // Falls back to productName when nickName is null or empty.
            tvDeviceName.setText(TextUtils.isEmpty(data.nickName) ? data.productName : data.nickName);
            DeviceCommonUtil.showDeviceImage(ivDeviceLogo, data.productImage);
            if (isLast) {
                viewLine.setVisibility(View.GONE);
            } else {
                viewLine.setVisibility(View.VISIBLE);
            }
        }
    }



}
