/*
 * Shows a list of DeviceData in a RecyclerView, grouped into sections by the uppercased first
 * character of each item's sortLetters. addDevice swaps in a whole new list and rebinds every row.
 * On bind, a row shows its section label if it is the first row of that letter, and shows viewLine
 * otherwise. A row click passes the item and its bound position to the listener given to
 * setOnItemClick, which must be set before any click.
 */
package com.aliyun.iot.ilop.module.device.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.data.find.DeviceData;
import com.aliyun.iot.ilop.module.utils.ImageHelper;
import com.aliyun.iot.ilop.page.device.add.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceListViewHolder> {

    public static final boolean DEBUG = false;

    public List<DeviceData> data = new ArrayList<>();
    public OnItemClickListener listener;

    /**
     * Replaces rather than appends: the old items are dropped and dataList's elements are copied
     * into data, so later changes to dataList show only after another call.
     */
    public void addDevice(List<DeviceData> dataList) {
        data.clear();
        data.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Scans from the start for the first index whose uppercased first sort character equals
     * section as a char code, or returns -1 if there is none; for sort letters A, B, b and section
     * 'B' it returns 1.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < data.size(); i++) {
            String sortStr = data.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the first character's code as stored, without the uppercasing that
     * getPositionForSection applies.
     */
    public int getSectionForPosition(int position) {
        return data.get(position).sortLetters.charAt(0);
    }

    public void setOnItemClick(OnItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(DeviceListViewHolder holder, int position) {
        // A row heads its section only if it is the first row with that uppercased letter; with
        // rows 'A' and 'a' at 0 and 1, row 1 finds 0, so it hides the label and shows the line.
        // Every sortLetters must be non-empty.
        int section = data.get(position).sortLetters.toUpperCase().charAt(0);
        int prePosition = getPositionForSection(section);

        if (position == prePosition) {
            holder.tvLabel.setVisibility(View.VISIBLE);
            holder.tvLabel.setText(data.get(position).sortLetters);
            holder.viewLine.setVisibility(View.GONE);
        } else {
            holder.tvLabel.setVisibility(View.GONE);
            holder.viewLine.setVisibility(View.VISIBLE);
        }
        holder.bindData(data.get(position));
        // The listener is rebuilt on each bind and uses the position captured at that bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(data.get(position), position);
            }
        });
    }

    @Override
    public DeviceListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deviceadd_device_list_item, parent, false);
        return new DeviceListViewHolder(view);
    }

    public class DeviceListViewHolder extends RecyclerView.ViewHolder {

        public TextView tvLabel;
        public TextView tvName;
        public ImageView ivLogo;

        public View viewLine;

        public DeviceListViewHolder(View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tv_label);
            tvName = itemView.findViewById(R.id.tv_name);
            ivLogo = itemView.findViewById(R.id.iv_logo);
            viewLine = itemView.findViewById(R.id.view_item_top_line);
        }

        public void bindData(DeviceData data) {
            tvName.setText(data.productName);
            ImageHelper.showDeviceImage(ivLogo, data.productImage);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(DeviceData deviceData, int nPos);
    }
}
