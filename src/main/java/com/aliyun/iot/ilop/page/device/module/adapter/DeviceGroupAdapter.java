/*
 * Shows device groups in a RecyclerView and switches between a browse mode and an edit mode
 * through isEdit. Each bind installs fresh click, long-click and delete handlers that forward to
 * DeviceGroupListener, and those handlers read isEdit when tapped, so a mode change takes effect
 * without rebinding the listeners. In edit mode every row shows its delete icon and the default
 * group row is collapsed to zero size; in browse mode a tap reports the group together with
 * allGroupId. allGroupId is only learned while binding the row whose defaultGroup is true, so it
 * stays empty until that row has been bound. The listener must be set before the user can click,
 * because the handlers call it directly.
 */
package com.aliyun.iot.ilop.page.device.module.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.response.ListDeviceGroupsResponse;

import java.util.List;

public class DeviceGroupAdapter extends RecyclerView.Adapter<DeviceGroupAdapter.DeviceGroupViewHolder> {
    public final static String TAG = "DeviceGroupAdapter";

    /**
     * Edit-mode flag, changed through setGroupEdit so that every row is rebound with the matching
     * icons.
     */
    public boolean isEdit = false;
    /**
     * Group id of the row marked defaultGroup, written during onBindViewHolder; if several rows
     * are marked, the one bound last wins.
     */
    public String allGroupId = "";
    /**
     * The list passed to the constructor, stored by reference, so changes made elsewhere need a
     * notify call before rows reflect them.
     */
    public List<ListDeviceGroupsResponse.DeviceGroup> list;

    /**
     * Appends at the end and rebinds every row, which also moves the divider off the previous last
     * row.
     */
    public void addDeviceGroup(ListDeviceGroupsResponse.DeviceGroup deviceGroup) {
        list.add(deviceGroup);
        notifyDataSetChanged();
    }

    public interface DeviceGroupListener {
        void onDeviceGroupItemClick(ListDeviceGroupsResponse.DeviceGroup deviceGroup, String allGroupId);
        void onDeviceGroupDeleteClick(int position, ListDeviceGroupsResponse.DeviceGroup deviceGroup);
        void onLongDeviceGroupItemDeleteClick(ListDeviceGroupsResponse.DeviceGroup deviceGroup);
    }

    public DeviceGroupListener deviceGroupListener;

    /**
     * Keeps the caller's list as the backing data; a null list fails on the first getItemCount.
     */
    public DeviceGroupAdapter(List<ListDeviceGroupsResponse.DeviceGroup> device) {
        this.list = device;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    public void setDeviceGroupListener(DeviceGroupListener listener) {
        deviceGroupListener = listener;
    }

    /**
     * Rebinding all rows is needed because icon visibility and row collapsing are decided only
     * inside onBindViewHolder.
     */
    public void setGroupEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(final DeviceGroupViewHolder holder, final int position) {
        // The last row hides its bottom divider; with 3 groups, position 2 gets isLast true and
        // positions 0 and 1 keep their line.
        boolean isLast = position == getItemCount() - 1;
        holder.bindData(list.get(position), isLast);

        // Delete taps are ignored outside edit mode; position is the value captured when this row
        // was bound.
        holder.ivDeviceDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEdit) {
                    deviceGroupListener.onDeviceGroupDeleteClick(position, list.get(position));
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isEdit) {
                    deviceGroupListener.onLongDeviceGroupItemDeleteClick(list.get(position));
                }
                // Returns false, so the long press is reported as not consumed.
                return false;
            }
        });

        // Records the default group's id so later item taps on any row can pass it along.
        if (list.get(position).defaultGroup) {
            allGroupId = list.get(position).groupId;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode a tap does nothing, leaving delete and long press as the only
                // actions.
                if (isEdit) {
                    return;
                }
                deviceGroupListener.onDeviceGroupItemClick(list.get(position), allGroupId);
            }
        });

        if (isEdit) {
            holder.ivDeviceDelete.setVisibility(View.VISIBLE);
            holder.ivDeviceEdit.setVisibility(View.GONE);
            holder.iv_device_arrow.setVisibility(View.GONE);
            // The default group row is collapsed rather than removed, so it cannot be deleted
            // while list positions stay unchanged.
            if (list.get(position).defaultGroup) {
                holder.setVisibility(false);
            } else {
                holder.setVisibility(true);
            }
        } else {
            // Browse mode restores full size, because a holder collapsed for the default row may
            // be recycled for another group.
            holder.setVisibility(true);
            holder.ivDeviceDelete.setVisibility(View.GONE);
            holder.ivDeviceEdit.setVisibility(View.GONE);
            holder.iv_device_arrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public DeviceGroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.device_activity_group_item, viewGroup, false);

        return new DeviceGroupViewHolder(itemView);
    }


    public class DeviceGroupViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivDeviceDelete;
        public TextView tvDeviceName;
        public ImageView ivDeviceEdit , iv_device_arrow;
        public View line;

        public DeviceGroupViewHolder(View itemView) {
            super(itemView);
            ivDeviceDelete = (ImageView) itemView.findViewById(R.id.iv_device_delete);
            tvDeviceName = (TextView) itemView.findViewById(R.id.tv_device_name);
            ivDeviceEdit = (ImageView) itemView.findViewById(R.id.iv_device_edit);
            iv_device_arrow = (ImageView) itemView.findViewById(R.id.iv_device_arrow);
            line = itemView.findViewById(R.id.view_line);
        }

        public void bindData(ListDeviceGroupsResponse.DeviceGroup deviceGroup, boolean isLast) {
            tvDeviceName.setText(deviceGroup.groupName);
            if (isLast) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);

            }
        }


        /**
         * Hiding a row needs both GONE and zero width and height; resetting to WRAP_CONTENT and
         * MATCH_PARENT undoes it when the holder is reused.
         */
        public void setVisibility(boolean visibility) {
            ALog.e(TAG, "setVisibility item:" + visibility);
            ViewGroup.MarginLayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (visibility) {
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }
            itemView.setLayoutParams(param);
        }

    }


}
