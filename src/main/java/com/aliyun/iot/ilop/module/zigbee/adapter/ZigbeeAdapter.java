/*
 * Binds Zigbee device entries to list rows, showing each device's nickname or, when that is empty,
 * its product name. The adapter reads straight from the list it was given, so a caller that
 * appends to that list and calls notifyDataSetChanged gets the new rows. Taps go to the single
 * listener set through setOnItemClick, which has to be set before any row can be tapped.
 */
package com.aliyun.iot.ilop.module.zigbee.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.module.zigbee.data.ZigbeeData;
import com.aliyun.iot.ilop.page.device.add.R;

import java.util.List;

public class ZigbeeAdapter extends RecyclerView.Adapter {
    public List<ZigbeeData> data;
    public static final int CONTENT_VIEW = 1;
    public OnItemClickListener listener;

    public ZigbeeAdapter(List<ZigbeeData> zigbeeDataList) {
        this.data = zigbeeDataList;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        if (data != null)
            return data.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ZigbeeViewHolder) {
            ZigbeeViewHolder viewHolder = (ZigbeeViewHolder) holder;
            // Only the first row shows the top spacer and only the last row hides the divider;
            // with three rows, row 0 has spacer and divider, row 1 only the divider, row 2
            // neither.
            if (position == 0){
                viewHolder.topMarginView.setVisibility(View.VISIBLE);
            }else {
                viewHolder.topMarginView.setVisibility(View.GONE);
            }
            boolean isLastItem = false;
            if (position == getItemCount() - 1){
                isLastItem = true;
            }
            viewHolder.bindData(data.get(position),isLastItem);
            // The click handler keeps the position it was bound with and also reports the current
            // list size.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(data.get(position), data.size(), position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(com.aliyun.iot.ilop.page.device.add.R.layout.deviceadd_device_zigbee_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new ZigbeeViewHolder(contentView);
        return viewHolder;
    }

    public class ZigbeeViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public View topMarginView;
        public View viewLine;

        public ZigbeeViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(com.aliyun.iot.ilop.page.device.add.R.id.tv_name);
            viewLine = itemView.findViewById(com.aliyun.iot.ilop.page.device.add.R.id.view_line);
            topMarginView = itemView.findViewById(R.id.topMarginView);
        }

        public void bindData(ZigbeeData zigbee,boolean isLastItem) {
            if (isLastItem) {
                viewLine.setVisibility(View.GONE);
            } else {
                viewLine.setVisibility(View.VISIBLE);
            }
            // Falls back to the product name when the nickname is null or empty.
            tvName.setText(TextUtils.isEmpty(zigbee.getNickName()) ? zigbee.getProductName() : zigbee.getNickName());

        }
    }

    public void setOnItemClick(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(ZigbeeData data, int datasize, int position);
    }
}
