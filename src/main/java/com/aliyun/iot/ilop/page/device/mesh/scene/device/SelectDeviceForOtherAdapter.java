/*
 * Lists groups of devices for a mesh scene as rows that are picked whole, each row carrying its
 * own nested list of the group's devices. Rows come from the base adapter's list. A tap on a row
 * goes to the base adapter's onItemClicked with the row's current position, and getSelectCount
 * totals the devices of the picked rows. A row already used by a task shows that task's name and
 * disables its check mark.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.mesh.data.SelectDeviceData;

import java.util.List;

/**
 * The home's rooms or groups with devices of the category: each with its devices (and their state in the
 * scene), picked as a whole.
 */
public class SelectDeviceForOtherAdapter
        extends BaseDeviceSelectAdapter<SelectDeviceData> {

    public SelectDeviceForOtherAdapter(List<SelectDeviceData> list) {
        super(list);
    }

    @Override
    public int getSelectCount() {
        // Counts devices, not rows: two selected rows holding 3 and 2 devices give 5. Unselected
        // rows add nothing, and an empty list gives 0.
        int count = 0;
        for (SelectDeviceData item : list) {
            if (item.isSelect()) {
                count += item.getCount();
            }
        }
        return count;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mesh_select_other_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        SelectDeviceData data = list.get(position);
        holder.nameTv.setText(data.getName());
        // The device count is passed as a string into the format resource.
        holder.countTv.setText(String.format(AApplication.getInstance().getString(R.string.mesh_scenes_job_device_count),
                String.valueOf(data.getCount())));
        // isUse drives both this label and the check mark below: a used row shows its task name
        // and its check mark is disabled, while its selection state is still shown.
        holder.taskTv.setVisibility(data.isUse() ? View.VISIBLE : View.GONE);
        holder.taskTv.setText(data.getTaskName());
        holder.checkIv.setSelected(data.isSelect());
        holder.checkIv.setEnabled(!data.isUse());
        // A new SubDeviceAdapter is set on each bind, so a recycled holder does not keep the
        // previous row's devices; the nested list's layout manager is set once, in the holder's
        // constructor.
        holder.subDeviceRv.setAdapter(new SubDeviceAdapter(data.getDisplayDeviceInfoList()));
        // The position is read when the tap happens, not captured at bind, so it follows later
        // inserts or removals in the list.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder.getAdapterPosition()));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameTv;
        public final TextView countTv;
        public final TextView taskTv;
        public final ImageView checkIv;
        public final RecyclerView subDeviceRv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.item_mesh_select_other_name_tv);
            countTv = itemView.findViewById(R.id.item_mesh_select_other_count_tv);
            taskTv = itemView.findViewById(R.id.item_mesh_select_other_task_tv);
            checkIv = itemView.findViewById(R.id.item_mesh_select_other_check_iv);
            subDeviceRv = itemView.findViewById(R.id.item_mesh_select_other_devices_rv);
            subDeviceRv.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        }
    }
}
