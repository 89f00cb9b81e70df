/*
 * Shows a list of DeviceData as RecyclerView rows. Each row is inflated from
 * deviceadd_view_product, with the name in a TextView and the image loaded into an ImageView by
 * Glide. The adapter keeps the caller's list by reference, so later changes to that list appear
 * only after a notify call on the adapter. A tap on a row passes the row's current adapter
 * position to the listener set through setOnItemClickListener, if one is set.
 */
package com.aliyun.iot.ilop.module.manual.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.data.find.DeviceData;
import com.aliyun.iot.ilop.page.device.add.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
    public List<DeviceData> mDataList;
    public OnitemClickListener mOnItemClickListener;

    public DeviceAdapter(List<DeviceData> mDataList) {
        // A null argument becomes an empty list, so getItemCount and onBindViewHolder work on an
        // empty adapter instead of a null field.
        mDataList = mDataList == null ? new ArrayList<>() : mDataList;
        this.mDataList = mDataList;
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public void setOnItemClickListener(OnitemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        DeviceData deviceData = mDataList.get(position);
        holder.nameTv.setText(deviceData.name);
        Glide.with(holder.iconIv)
                .load(deviceData.image)
                .into(holder.iconIv);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // The position is read when the tap happens, not captured at bind time, so it
                    // reflects any moves or removals since the row was bound.
                    mOnItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.deviceadd_view_product, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconIv;
        public TextView nameTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            iconIv = itemView.findViewById(R.id.iv_logo);
            nameTv = itemView.findViewById(R.id.tv_name);
        }
    }


    public interface OnitemClickListener{
        void onItemClick(int position);
    }
}
