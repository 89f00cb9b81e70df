/*
 * Shows the presenter's rows in a RecyclerView with two view types, chosen per row by isHeader.
 * setData copies the rows into the adapter's own list and redraws everything; setEditor also
 * redraws everything so each row picks up the edit state. Device rows report taps and long presses
 * to one listener with the row's position at that moment. A device row is enabled only when its
 * device is online or the list is in edit state.
 */
package com.aliyun.iot.ilop.page.device.home.device;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.DeviceData;
import com.aliyun.iot.ilop.page.device.home.data.HomeDeviceSectionData;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * A home's device list: section headers (shared devices, the home's own, with their counts) and device rows
 * (name, online or offline). A long press puts the list in edit state.
 */
public class HomeDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_DEVICE = 2;

    /**
     * The adapter's own copy, refilled by setData, so later changes to the caller's list show only
     * after setData again.
     */
    public final List<HomeDeviceSectionData> list = new ArrayList<>();
    public boolean editor;
    public OnDeviceClickListener listener;

    public interface OnDeviceClickListener {
        void onDeviceClick(DeviceData deviceData, int position);

        void onDeviceLongClick(DeviceData deviceData, int position);
    }

    public void setListener(OnDeviceClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<HomeDeviceSectionData> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        // A full redraw, since the new rows may differ anywhere.
        notifyDataSetChanged();
    }

    public List<HomeDeviceSectionData> getData() {
        return list;
    }

    public boolean isEditor() {
        return editor;
    }

    public void setEditor(boolean editor) {
        this.editor = editor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Decides both the holder built in onCreateViewHolder and the branch taken in
        // onBindViewHolder.
        return list.get(position).isHeader ? TYPE_HEADER : TYPE_DEVICE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_home_device_header_layout, parent, false));
        }
        return new DeviceHolder(inflater.inflate(R.layout.item_home_device_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HomeDeviceSectionData row = list.get(position);
        if (holder instanceof HeaderHolder) {
            // Any header other than SHARED gets the home-devices title, and the row's count is
            // formatted into it, e.g. a SHARED header with count 3 fills 3 into the shared title.
            int title = "SHARED".equals(row.header) ? R.string.device_home_section_shared : R.string.device_home_section_device;
            ((HeaderHolder) holder).titleTv.setText(String.format(AApplication.getInstance().getString(title), row.getDeviceCnt()));
            return;
        }
        DeviceHolder deviceHolder = (DeviceHolder) holder;
        DeviceData data = row.t;
        deviceHolder.nameTv.setText(TextUtils.isEmpty(data.getNickName()) ? data.getProductName() : data.getNickName());
        // Status 1 from the cloud or a local connection is enough for a row to show online.
        boolean online = data.getStatus() == 1 || data.isLocalOnline();
        deviceHolder.statusTv.setText(online ? R.string.device_home_device_online : R.string.device_home_device_offline);
        // Offline rows are disabled outside edit state, so they ignore taps there; in edit state
        // every row is enabled for rename and delete.
        deviceHolder.itemView.setEnabled(online || editor);
        Glide.with(deviceHolder.iconIv.getContext()).load(data.getCategoryImage()).into(deviceHolder.iconIv);
        deviceHolder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so a row moved since binding reports where it is
            // now, and NO_POSITION during a removal is dropped.
            int at = deviceHolder.getAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) {
                listener.onDeviceClick(list.get(at).t, at);
            }
        });
        deviceHolder.itemView.setOnLongClickListener(v -> {
            int at = deviceHolder.getAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) {
                listener.onDeviceLongClick(list.get(at).t, at);
            }
            // Returning true consumes the long press, so no tap is reported after it.
            return true;
        });
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public final TextView titleTv;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.home_device_header_title_tv);
        }
    }

    public static class DeviceHolder extends RecyclerView.ViewHolder {
        public final ImageView iconIv;
        public final TextView nameTv;
        public final TextView statusTv;

        public DeviceHolder(@NonNull View itemView) {
            super(itemView);
            iconIv = itemView.findViewById(R.id.home_device_icon_iv);
            nameTv = itemView.findViewById(R.id.home_device_name_tv);
            statusTv = itemView.findViewById(R.id.home_device_status_tv);
        }
    }
}
