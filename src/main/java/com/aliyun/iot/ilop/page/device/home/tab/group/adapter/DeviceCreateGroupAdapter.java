/*
 * Shows the group editor as one RecyclerView list: an optional header view, then the devices in
 * deviceDataList, then those in notDeviceDataList. A position is mapped to a list by subtracting
 * the header count and, for the second list, also the size of the first. Every click goes to one
 * OnItemClickListener: the header reports a name click, a held device reports its adapter position
 * through onDeleteItem, and a device not held reports its index in its own list through
 * addItemListener. The caller owns both lists and swaps them in through notifyData, and each row's
 * checkbox enabled state doubles as a click guard until the row is bound again.
 */
package com.aliyun.iot.ilop.page.device.home.tab.group.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.ControlGroupDeviceData;
import com.aliyun.iot.ilop.page.device.utils.DeviceCommonUtil;

import java.util.List;

/**
 * The group editor's list: a header (the group's name) at position 0, then the devices the group holds
 * (positions 1..n, in the group's order), then the home's other devices of the product.
 */
public class DeviceCreateGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids; HEADER is 2 so it cannot clash with the two device row types 0 and 1.
     */
    public static final int HEADER = 2;
    public static final int NOT_DEVICE_DATA = 0;
    public static final int DEVICE_DATA = 1;
    /**
     * Both lists are kept by reference and must not be null, since getItemCount and
     * getItemViewType read their sizes directly.
     */
    public List<ControlGroupDeviceData> deviceDataList;
    public List<ControlGroupDeviceData> notDeviceDataList;
    /**
     * Stays null until addHeaderView is called, and headerCount reads it to decide whether every
     * row is shifted down by one.
     */
    public View headerView;

    public DeviceCreateGroupAdapter(List<ControlGroupDeviceData> deviceDataList, List<ControlGroupDeviceData> notDeviceDataList) {
        this.deviceDataList = deviceDataList;
        this.notDeviceDataList = notDeviceDataList;
    }

    /**
     * Adding a header moves every row one position down, so the whole data set is redrawn rather
     * than a single item.
     */
    public void addHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    /**
     * 1 when a header is set, otherwise 0; the count and position arithmetic all rely on this
     * offset.
     */
    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Example: a header, 3 held devices and 5 other devices give 1 + 3 + 5 = 9 rows.
        return headerCount() + deviceDataList.size() + notDeviceDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With a header and 3 held devices, position 0 is HEADER, positions 1 to 3 are DEVICE_DATA
        // and position 4 onward is NOT_DEVICE_DATA. Without a header, position 0 is already the
        // first held device.
        if (position < headerCount()) {
            return HEADER;
        }
        if (position - headerCount() < deviceDataList.size()) {
            return DEVICE_DATA;
        }
        return NOT_DEVICE_DATA;
    }

    /**
     * Redrawing every row also binds the rows again, which puts fresh click listeners on them and
     * resets each checkbox to its default state for that row type.
     */
    public void notifyData(List<ControlGroupDeviceData> deviceDataList, List<ControlGroupDeviceData> notDeviceDataList) {
        this.deviceDataList = deviceDataList;
        this.notDeviceDataList = notDeviceDataList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header rows are skipped here because the header view is set up once, when its holder is
        // created.
        int type = getItemViewType(position);
        if (type == DEVICE_DATA) {
            ((RoomAddDeviceViewHolder) holder).bindData(deviceDataList.get(position - headerCount()));
        } else if (type == NOT_DEVICE_DATA) {
            // Index into the not-held list. With a header and 3 held devices, position 5 gives 5 -
            // 1 - 3 = 1, and that same index is what a click reports.
            int index = position - headerCount() - deviceDataList.size();
            ((RoomNotAddDeviceViewHolder) holder).bindData(notDeviceDataList.get(index), index);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            // A view can have only one parent, and adding one that is still attached elsewhere
            // throws IllegalStateException. The header is therefore detached first in case a new
            // header holder is created after a full refresh. headerView is never null here,
            // because the HEADER type only appears when it is set.
            if (headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            return new HeaderViewHolder(headerView);
        } else if (viewType == DEVICE_DATA) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_add_sdk_add_device_item, parent, false);
            return new RoomAddDeviceViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_add_sdk_noadd_device_item, parent, false);
            return new RoomNotAddDeviceViewHolder(view);
        }
    }

    /**
     * The image uses the product image when there is one and the category image otherwise; the
     * name uses the nickname when there is one and the product name otherwise.
     */
    private static void showDevice(ImageView image, TextView name, ControlGroupDeviceData device) {
        DeviceCommonUtil.showDeviceImage(image, !TextUtils.isEmpty(device.getProductImage()) ? device.getProductImage() : device.getCategoryImage());
        name.setText(TextUtils.isEmpty(device.getNickName()) ? device.getProductName() : device.getNickName());
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onRoomNameListener(view);
                    }
                }
            });
        }
    }

    /**
     * A device the group does not hold; a click reports its index in the not-added list, once.
     */
    public class RoomNotAddDeviceViewHolder extends RecyclerView.ViewHolder {
        public ImageView mDeviceImg;
        public TextView mDeviceNameTv;
        public ImageView mCheckBox;

        public RoomNotAddDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            mDeviceImg = itemView.findViewById(R.id.iv_device_img);
            mDeviceNameTv = itemView.findViewById(R.id.tv_device_name);
            mCheckBox = itemView.findViewById(R.id.check_box_item);
        }

        public void bindData(ControlGroupDeviceData device, final int index) {
            // The checkbox starts disabled, and the click handler checks for that state. The first
            // click reports the index and enables the checkbox, so later clicks report nothing
            // until the row is bound again.
            mCheckBox.setEnabled(false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null && !mCheckBox.isEnabled()) {
                        onItemClickListener.addItemListener(view, index);
                        mCheckBox.setEnabled(true);
                    }
                }
            });
            showDevice(mDeviceImg, mDeviceNameTv, device);
        }
    }

    /**
     * A device the group holds; a click reports its adapter position (header included), and it can be
     * dragged to a new place.
     */
    public class RoomAddDeviceViewHolder extends RecyclerView.ViewHolder {
        public ImageView mDeviceIv, mSort;
        public TextView mDeviceName;
        public View mDragView;
        public ImageView mCheckBox;

        public RoomAddDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            mDeviceIv = itemView.findViewById(R.id.iv_device_img);
            mDeviceName = itemView.findViewById(R.id.tv_device_name);
            mSort = itemView.findViewById(R.id.iv_sort);
            mDragView = itemView.findViewById(R.id.view_drag);
            mCheckBox = itemView.findViewById(R.id.check_box_item);
        }

        public void bindData(ControlGroupDeviceData device) {
            // A held row starts enabled. Its click handler does not check that state, so every
            // click reports the row's position and disables the checkbox again.
            mCheckBox.setEnabled(true);
            showDevice(mDeviceIv, mDeviceName, device);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // getAdapterPosition counts the header, so with a header the first held
                        // device reports 1, not 0.
                        onItemClickListener.onDeleteItem(view, getAdapterPosition());
                        mCheckBox.setEnabled(false);
                    }
                }
            });
            // The sort handle is hidden when the group holds a single device, since there is
            // nothing to reorder it against. INVISIBLE keeps the handle's space in the layout.
            mSort.setVisibility(deviceDataList.size() == 1 ? View.INVISIBLE : View.VISIBLE);
        }

        /**
         * Shows the drag overlay while the row is selected; onItemClear removes it from the layout
         * again with GONE.
         */
        public void onItemSelected() {
            mDragView.setVisibility(View.VISIBLE);
        }

        public void onItemClear() {
            mDragView.setVisibility(View.GONE);
        }
    }

    /**
     * When this is null, clicks report nothing and no checkbox state changes.
     */
    public OnItemClickListener onItemClickListener;

    /**
     * The two position arguments differ: onDeleteItem gets an adapter position that includes the
     * header, while addItemListener gets an index into the not-held list.
     */
    public interface OnItemClickListener {
        void onDeleteItem(View view, int position);

        void onRoomNameListener(View view);

        void addItemListener(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
