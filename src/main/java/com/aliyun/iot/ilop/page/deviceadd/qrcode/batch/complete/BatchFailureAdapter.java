/*
 * Turns the failure list into RecyclerView rows of two kinds, chosen by each item's type: type 1
 * uses a header layout showing two summary texts, and any other type uses a device row. The shared
 * abstract ViewHolder lets onBindViewHolder pass binding by position to whichever subclass was
 * created. Device rows report taps through FailureItemClickListener with the bound position.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.complete;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.device.add.qrcode.R;

import java.util.List;

public class BatchFailureAdapter extends RecyclerView.Adapter<BatchFailureAdapter.ViewHolder> {

    /**
     * Stored by setList without copying; an adapter position is a direct index into the caller's
     * list.
     */
    public List<BatchFailureData> list;
    public FailureItemClickListener failureItemClickListener;



    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so getItemViewType and binding never touch it.
        return list != null ? list.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 1 becomes the header view type; every other value becomes 0.
        if (list.get(position).getType() == 1) {
            return 1;
        }
        return 0;
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void onBindViewHolder(int position);
    }

    public void setFailureItemClickListener(FailureItemClickListener failureItemClickListener) {
        this.failureItemClickListener = failureItemClickListener;
    }

    public void setList(List<BatchFailureData> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 inflates the header layout; every other view type inflates the device-row
        // layout.
        if (viewType == 1) {
            return new HeadlerViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.devcie_add_sdk_batch_failure_item_header_layout, parent, false));
        }
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_add_sdk_batch_failure_item_layout, parent, false));
    }

    public class HeadlerViewHolder extends ViewHolder {
        public TextView failureCountTv;
        public TextView deviceCountTv;

        public HeadlerViewHolder(@NonNull View itemView) {
            super(itemView);
            failureCountTv = itemView.findViewById(R.id.batch_failure_count_tv);
            deviceCountTv = itemView.findViewById(R.id.batch_failure_device_count_tv);
        }

        @Override
        public void onBindViewHolder(int position) {
            // The header reuses dviceName for the failure text and mac for the success/total
            // ratio.
            failureCountTv.setText(list.get(position).getDviceName());
            deviceCountTv.setText(list.get(position).getMac());
        }
    }

    public class ItemViewHolder extends ViewHolder {

        public TextView deviceNameTv;
        public TextView deviceMacTv;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceNameTv = itemView.findViewById(R.id.tv_dn);
            deviceMacTv = itemView.findViewById(R.id.tv_mac);
        }

        @Override
        public void onBindViewHolder(final int position) {
            // A name that is empty or the literal "null" shows the device name alone and hides the
            // second line; otherwise the name goes on top and the device name below it.
            if (TextUtils.isEmpty(list.get(position).getName()) || "null".equals(list.get(position).getName())) {
                deviceNameTv.setText(list.get(position).getDviceName());
                deviceMacTv.setVisibility(View.GONE);
            } else {
                deviceNameTv.setText(list.get(position).getName());
                deviceMacTv.setText(list.get(position).getDviceName());
                deviceMacTv.setVisibility(View.VISIBLE);
            }
            // A new listener is set on each bind, so the captured position matches the item bound
            // now; taps do nothing while no listener is set.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (failureItemClickListener != null) {
                        failureItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    /**
     * Receives the index of the tapped device row in the adapter's list.
     */
    public interface FailureItemClickListener {
        void onItemClick(int position);
    }
}
