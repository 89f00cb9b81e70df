/*
 * Shows a single-choice list of property names for the countdown screen. The constructor copies a
 * SparseArray's values into keys and records which row starts selected. Each bound row shows its
 * name, and only the selected row shows the tick image. Tapping a row moves the selection and
 * redraws the list, and callers read the choice from the public checkedPosition.
 */
package com.aliyun.iot.ilop.page.device.countdown.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.utils.Divided;

import java.util.ArrayList;
import java.util.List;

/**
 * 倒计时界面属性选择
 */
public class PropertyAdapter extends RecyclerView.Adapter<PropertyAdapter.PropertyViewHolder> {

    /**
     * Index into keys of the ticked row; -1 means nothing is selected.
     */
    public int checkedPosition = -1;
    public List<String> keys = new ArrayList<>();

    /**
     * checked is compared with the iteration index used by valueAt, not with a SparseArray key:
     * with three entries and checked 1, checkedPosition becomes 1, and an out-of-range value
     * leaves it at -1. Null or empty input leaves keys empty.
     */
    public PropertyAdapter(SparseArray<String> properties, int checked) {
        if (properties != null && properties.size() > 0) {
            List<String> keys = new ArrayList<>();
            String key;
            for (int i = 0; i < properties.size(); i++) {
                key = properties.valueAt(i);
                if (i == checked) {
                    checkedPosition = i;
                }
                if (key != null) {
                    keys.add(key);
                }
            }
            this.keys = keys;
        }
    }


    public class PropertyViewHolder extends RecyclerView.ViewHolder implements Divided {
        public TextView textView;
        public ImageView imageView;

        public PropertyViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_property);
            imageView = itemView.findViewById(R.id.iv_property);
        }

        public void bind(String key, boolean selected) {
            textView.setText(key);

            imageView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    @NonNull
    public PropertyAdapter.PropertyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return create(parent);
    }

    public PropertyViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ilop_countdown_property_list_item, parent, false);
        return new PropertyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PropertyAdapter.PropertyViewHolder holder, int position) {
        int adapterPosition = holder.getAdapterPosition();
        holder.bind(keys.get(adapterPosition), adapterPosition == checkedPosition);

        holder.itemView.setOnClickListener(v -> checkItem(holder, v));
    }

    /**
     * Tapping the row that is already ticked does nothing, so a tap never clears the choice;
     * otherwise the full refresh hides the old tick and shows the new one.
     */
    private void checkItem(PropertyViewHolder holder, View v) {
        if (checkedPosition != holder.getAdapterPosition()) {
            checkedPosition = holder.getAdapterPosition();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

}
