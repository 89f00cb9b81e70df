/*
 * Binds each device's name, icon, pick state and any other task it is in, and counts picks for the
 * base class. Clicks go through onItemClicked to the page's ItemClick, so the page handles them.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.mesh.data.SelectDeviceData;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The home's devices of the category, each picked by itself; a device in another task shows that task.
 */
public class SelectDeviceForDeviceListAdapter
        extends BaseDeviceSelectAdapter<SelectDeviceData> {

    public SelectDeviceForDeviceListAdapter(List<SelectDeviceData> list) {
        super(list);
    }

    /**
     * Each picked item counts as one device, whatever its count field holds: three picked of five
     * gives 3.
     */
    @Override
    public int getSelectCount() {
        int count = 0;
        for (SelectDeviceData item : list) {
            if (item.isSelect()) {
                count++;
            }
        }
        return count;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mesh_select_device_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        SelectDeviceData data = list.get(position);
        holder.nameTv.setText(data.getName());
        // The task name shows only for items another task uses, as isUse is true just for a
        // non-empty name.
        holder.taskTv.setVisibility(data.isUse() ? View.VISIBLE : View.GONE);
        holder.taskTv.setText(data.getTaskName());
        holder.checkIv.setSelected(data.isSelect());
        // setEnabled changes the check mark only; the row's listener is still set, so the page's
        // ItemClick gets clicks on in-use items too.
        holder.checkIv.setEnabled(!data.isUse());
        Glide.with(holder.iconIv.getContext()).load(data.getIconUrl()).into(holder.iconIv);
        // The position is read at click time so a moved row reports its current place; a row no
        // longer bound gives -1, which onItemClicked drops.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder.getAdapterPosition()));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconIv;
        public final TextView nameTv;
        public final TextView taskTv;
        public final ImageView checkIv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconIv = itemView.findViewById(R.id.item_mesh_select_device_icon_iv);
            nameTv = itemView.findViewById(R.id.item_mesh_select_device_name_tv);
            taskTv = itemView.findViewById(R.id.item_mesh_select_device_task_tv);
            checkIv = itemView.findViewById(R.id.item_mesh_select_device_check_iv);
        }
    }
}
