/*
 * Shows the products a search found as rows in a RecyclerView. addProduct replaces the backing
 * list and redraws every row, and onCreateViewHolder inflates one product row per holder.
 * onBindViewHolder hands that position's DeviceData to ProductViewHolder.setData, which fills in
 * the name and image and routes a tap on the row to the listener given to setOnRightItem.
 */
package com.aliyun.iot.ilop.module.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aliyun.iot.data.find.DeviceData;
import com.aliyun.iot.ilop.page.device.add.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The products a search found, as name plus image rows; tapping one hands it to OnRightItem.
 */
public class SearchAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<SettableViewHolder> {
    /**
     * The list that getItemCount and onBindViewHolder read; addProduct changes its contents rather
     * than replacing it, so the field can stay final.
     */
    public final List<DeviceData> products = new ArrayList<>();
    /**
     * May stay null, in which case taps do nothing; the click handler reads it at tap time, so a
     * listener set after rows were bound still gets the tap.
     */
    public OnRightItem onRightItem;

    public interface OnRightItem {
        void onRightItem(DeviceData product);
    }

    public void setOnRightItem(OnRightItem onRightItem) {
        this.onRightItem = onRightItem;
    }

    /** Replaces the rows with the products found; null leaves none. */
    public void addProduct(List<DeviceData> found) {
        // Old results are cleared before the new ones are added, so null or an empty list leaves
        // no rows; notifyDataSetChanged then redraws all rows, since every position may have
        // changed.
        products.clear();
        if (found != null) {
            products.addAll(found);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @NonNull
    @Override
    public SettableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.deviceadd_view_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SettableViewHolder holder, int position) {
        // The position is passed for both index arguments; ProductViewHolder.setData uses neither.
        holder.setData(products.get(position), position, position);
    }

    class ProductViewHolder extends SettableViewHolder {
        final ImageView ivLogo;
        final TextView tvName;

        ProductViewHolder(View itemView) {
            super(itemView);
            ivLogo = itemView.findViewById(R.id.iv_logo);
            tvName = itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void setData(Object data, int i, int index) {
            final DeviceData product = (DeviceData) data;
            // productName is shown when it is set; a null productName falls back to name.
            tvName.setText(product.productName != null ? product.productName : product.name);
            Glide.with(ivLogo).load(product.image != null ? product.image : product.productImage).into(ivLogo);
            // A fresh listener is set on every bind, so a recycled row reports the product it now
            // shows, not the one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRightItem != null) {
                        onRightItem.onRightItem(product);
                    }
                }
            });
        }
    }
}
