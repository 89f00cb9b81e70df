/*
 * Rows live in list, which addProduct replaces wholesale before the whole view is redrawn. Each
 * row inflates deviceadd_view_category_item, shows categoryName and loads categoryImage with
 * Glide. A click passes the row's data and the holder's current position to listener, when one is
 * set.
 */
package com.aliyun.iot.ilop.module.manual.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.module.manual.OnItemClickListener;
import com.aliyun.iot.ilop.module.manual.data.ManualRightData;
import com.aliyun.iot.ilop.page.device.add.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Right column of the chosen category's sub-categories, as name plus image. A click reports the
 * row's data and position.
 */
public class DeviceRightAdapter extends RecyclerView.Adapter<DeviceRightAdapter.ViewHolder> {
    public List<ManualRightData> list = new ArrayList<>();
    public OnItemClickListener listener;

    /** Replaces the rows; null leaves none. */
    public void addProduct(List<ManualRightData> products) {
        // Clearing first makes each call a replacement, not an append; null or an empty list
        // leaves zero rows.
        list.clear();
        if (products != null) {
            list.addAll(products);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.deviceadd_view_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final ManualRightData data = list.get(position);
        holder.tvName.setText(data.categoryName);
        // Loading into the same view on each bind replaces whatever request a recycled row had
        // before.
        Glide.with(holder.ivLogo).load(data.categoryImage).into(holder.ivLogo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onClick(View view) {
                if (listener != null) {
                    // The position is read at click time, so it follows moves since binding;
                    // RecyclerView gives NO_POSITION (-1) while the row is being removed.
                    listener.onItemClick(data, holder.getAdapterPosition());
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivLogo;
        public TextView tvName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Both views are looked up once per holder and reused on every bind.
            ivLogo = itemView.findViewById(R.id.iv_logo);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
