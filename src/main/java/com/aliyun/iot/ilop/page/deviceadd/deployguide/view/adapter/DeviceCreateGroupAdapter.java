/*
 * Shows two device lists in one RecyclerView: devices already in the group come first as checked
 * rows, then the devices not yet added as unchecked rows. The adapter position decides the row
 * type and which list it reads from. The rows below the first list's size map to that list, and
 * the rest are offset by that size. Row clicks go to the listener set through
 * setOnItemClickListener. Each holder uses the check box's enabled state as its selected mark.
 * notifyData swaps in both lists and redraws.
 */
package com.aliyun.iot.ilop.page.deviceadd.deployguide.view.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.api.DeviceInfoQueryApi;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.view.DeviceCommonUtil;

import java.util.List;

/**
 * 描述 : 创建群组
 */
public class DeviceCreateGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type values, checked in getItemViewType and onCreateViewHolder. They are instance
     * fields, not constants, so each adapter holds its own copy.
     */
    public int NOT_DEVICE_DATA = 0;
    public int DEVICE_DATA = 1;
    /**
     * Both lists are kept by reference and must not be null, since getItemCount and
     * getItemViewType call size() on them.
     */
    public List<DeviceInfoQueryApi.Response> deviceDataList;
    public List<DeviceInfoQueryApi.Response> notDeviceDataList;

    public DeviceCreateGroupAdapter(List<DeviceInfoQueryApi.Response> deviceDataList, List<DeviceInfoQueryApi.Response> notDeviceDataList) {

        this.deviceDataList = deviceDataList;
        this.notDeviceDataList = notDeviceDataList;
    }

    @Override
    public int getItemCount() {
        // With 3 group devices and 5 others, the view shows 8 rows.
        return deviceDataList.size() + notDeviceDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to size-1 belong to the group list. With 3 group devices, position 2 is
        // DEVICE_DATA and position 3 is NOT_DEVICE_DATA.
        if (deviceDataList.size() > 0 && position < deviceDataList.size()) {
            return DEVICE_DATA;
        } else
            return NOT_DEVICE_DATA;

    }

    /**
     * Replaces both list references and rebinds every row. Nothing is diffed, so changes are not
     * animated.
     */
    public void notifyData(List<DeviceInfoQueryApi.Response> deviceDataList, List<DeviceInfoQueryApi.Response> notDeviceDataList) {
        this.deviceDataList = deviceDataList;
        this.notDeviceDataList = notDeviceDataList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The second branch subtracts the group list size. With 3 group devices, position 4 reads
        // notDeviceDataList index 1, and that index is what addItemListener later receives.
        if (getItemViewType(position) == DEVICE_DATA) {
            ((RoomAddDeviceViewHolder) holder).bindData(deviceDataList.get(position));

        } else {
            ((RoomNotAddDeviceViewHolder) holder).bindData(notDeviceDataList.get(position - deviceDataList.size()), position - deviceDataList.size());
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // onBindViewHolder casts by view type, so each type here must build the matching holder
        // class.
        if (viewType == DEVICE_DATA) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_add_sdk_add_device_item, parent, false);
            return new RoomAddDeviceViewHolder(view);
        } else {
            View noAddDeviceView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_add_sdk_noadd_device_item, parent, false);
            return new RoomNotAddDeviceViewHolder(noAddDeviceView);
        }

    }

    //未添加设备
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

        /**
         * position is the index within notDeviceDataList, captured at bind time, not the adapter
         * position.
         */
        public void bindData(DeviceInfoQueryApi.Response deviceRsp, int position) {

            //默认设置为未选中状态
            mCheckBox.setEnabled(false);

            // A disabled check box means unselected. The first click reports addItemListener and
            // enables the box, and later clicks do nothing until a rebind disables it again. No
            // listener is attached while onItemClickListener is null.
            if (onItemClickListener != null) {

                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (!mCheckBox.isEnabled()) {
                            onItemClickListener.addItemListener(view, position);
                            //点击后，设置为选中状态
                            mCheckBox.setEnabled(true);
                        }

                    }
                });
            }

            // Uses the product image if there is one, or else the category image. The name shown
            // is the nickname, falling back to the product name when the nickname is empty.
            if (!TextUtils.isEmpty(deviceRsp.getProductImage())) {
                DeviceCommonUtil.showDeviceImage(mDeviceImg, deviceRsp.getProductImage());
            } else {
                //显示设备图标
                DeviceCommonUtil.showDeviceImage(mDeviceImg, deviceRsp.getCategoryImage());
            }
            //显示设备名称
            mDeviceNameTv.setText(TextUtils.isEmpty(deviceRsp.getNickName()) ? deviceRsp.getProductName() : deviceRsp.getNickName());
        }
    }


    /**
     * Holder for devices already in the group, with a sort icon and a drag overlay in addition to
     * the image, name and check box.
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

        public void bindData(DeviceInfoQueryApi.Response deviceRsp) {

            //默认设置为选中状态
            mCheckBox.setEnabled(true);

            if (!TextUtils.isEmpty(deviceRsp.getProductImage())) {
                //显示设备照片
                DeviceCommonUtil.showDeviceImage(mDeviceIv, deviceRsp.getProductImage());
            } else {
                //显示设备图标
                DeviceCommonUtil.showDeviceImage(mDeviceIv, deviceRsp.getCategoryImage());
            }
            //显示设备名称
            mDeviceName.setText(TextUtils.isEmpty(deviceRsp.getNickName()) ? deviceRsp.getProductName() : deviceRsp.getNickName());
            // Unlike the other holder, this one has no one-click guard, and it reads
            // getAdapterPosition at click time. That position equals the index in deviceDataList
            // because group rows come first.
            if (onItemClickListener != null) {

                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        onItemClickListener.onDeleteItem(view, position);
                        //点击之后，设置为未选中状态
                        mCheckBox.setEnabled(false);
                    }
                });
            }

            // The sort icon is hidden, but still takes up its space, when exactly one device is in
            // the group list.
            if (deviceDataList.size() == 1) {
                mSort.setVisibility(View.INVISIBLE);
            } else {
                mSort.setVisibility(View.VISIBLE);
            }
        }

        /**
         * onItemSelected shows the drag overlay and onItemClear removes it from layout with GONE.
         */
        public void onItemSelected() {
            mDragView.setVisibility(View.VISIBLE);
        }

        public void onItemClear() {
            mDragView.setVisibility(View.GONE);
        }
    }

    /**
     * Holders read this only while binding, so a listener set after rows are bound takes effect on
     * their next bind.
     */
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onDeleteItem(View view, int position);

        void onRoomNameListener(View view);

        void addItemListener(View view,int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
