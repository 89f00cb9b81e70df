package com.aliyun.iot.ilop.page.mine.appwidget.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetDevice;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drives an editable grid with a fixed eight slots: the first slots show the chosen devices with a
 * delete button, and the rest are drawn as empty dotted placeholders. A delete tap is reported to
 * a listener by position, while add, swap and setData change the list and notify the grid.
 * getItemCount reports slots, and getRealItemCount reports the devices actually held.
 */
public class EditableDeviceWidgetAdapter extends RecyclerView.Adapter<EditableDeviceWidgetAdapter.DeviceViewHolder> {
    public List<AppWidgetDevice> data = new ArrayList<>();
    public OnDeleteDeviceListener onDeleteDeviceListener;

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ilop_mine_small_component_device_grid_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, int position) {
        // Uses the adapter position rather than the bound one; a slot at or beyond the list size
        // is an empty placeholder, for example slots 3 to 7 when three devices are held.
        if (holder.getAdapterPosition() >= data.size()){
            holder.tvDeviceAddText.setVisibility(View.INVISIBLE);
            holder.ivDeviceDelete.setVisibility(View.INVISIBLE);
            holder.ivMore.setVisibility(View.INVISIBLE);
            holder.llDeviceAddImg.setBackgroundResource(R.drawable.small_component_device_dotted_line);
            // Clearing the Glide request and the drawable stops a recycled slot from showing, or
            // later receiving, the image of the device it held before.
            Glide.with(holder.itemView).clear(holder.ivDeviceAddImg);
            holder.ivDeviceAddImg.setImageDrawable(null);
        }else {
            holder.llDeviceAddImg.setBackgroundResource(R.drawable.small_component_device);
            AppWidgetDevice appletDevice = data.get(holder.getAdapterPosition());
            // The more icon needs more than one switch, so a one-switch device shows none; the
            // switch list must be non-null.
            if (appletDevice.getSwitchList().size() > 1){
                holder.ivMore.setVisibility(View.VISIBLE);
            }else {
                holder.ivMore.setVisibility(View.INVISIBLE);
            }
            holder.tvDeviceAddText.setVisibility(View.VISIBLE);
            holder.ivDeviceDelete.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(appletDevice.getNickName())){
                holder.tvDeviceAddText.setText(appletDevice.getProductName());
            }else {
                holder.tvDeviceAddText.setText(appletDevice.getNickName()); }
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.component_device_icon_default)
                    .error(R.drawable.component_device_icon_default);
            Glide.with(holder.itemView)
                    .load(appletDevice.getProductImage())
                    .apply(options)
                    .into(holder.ivDeviceAddImg);
            holder.ivDeviceDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because it may have shifted since
                    // binding; -1 is RecyclerView's NO_POSITION, returned while the holder has no
                    // valid place in the data.
                    if (null != onDeleteDeviceListener && holder.getAdapterPosition() != -1){
                        onDeleteDeviceListener.onDeleteDevice(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Eight slots whatever the list size; devices past the eighth get no slot and are not
        // drawn.
        return 8;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Copies the given list's items, so the list must be non-null, and redraws every slot.
     */
    public void setData(List<AppWidgetDevice> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * A device already present by equals is replaced at its index and only that slot is redrawn;
     * otherwise it is appended and the whole grid refreshes, since an empty slot becomes a device
     * slot.
     */
    public void add(AppWidgetDevice device) {
        int  index = -1;
        for (int i = 0; i < data.size(); i++) {
            AppWidgetDevice item = data.get(i);
            if (item.equals(device)) {
                index = i;
                break;
            }
        }
        if (-1 == index) {
            this.data.add(device);
            notifyDataSetChanged();
        }else {
            this.data.set(index, device);
            notifyItemChanged(index);
        }
    }

    public int getRealItemCount(){
         return null == data ? 0 : data.size();
    }

    /**
     * Both indices must point at held devices, so empty slots cannot be moved: with three devices
     * swap(0, 2) returns true, while swap(1, 5) returns false. A negative index makes
     * Collections.swap throw, which is caught and also yields false.
     */
    public boolean swap(int from, int to){
        if (from < data.size() && to < data.size()){
            try {
                Collections.swap(this.data, from, to);
                notifyItemMoved(from,to);
                return true;
            }catch (Exception e){
                return false;
            }
        }else {
           return false;
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivDeviceAddImg;
        public ImageView ivDeviceDelete;
        public ImageView ivMore;
        public TextView tvDeviceAddText;
        public LinearLayout llDeviceAddImg;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            ivDeviceAddImg = itemView.findViewById(R.id.iv_device_add_img);
            ivDeviceDelete = itemView.findViewById(R.id.iv_device_delete);
            tvDeviceAddText = itemView.findViewById(R.id.tv_device_add_text);
            ivMore = itemView.findViewById(R.id.iv_more);
            llDeviceAddImg = itemView.findViewById(R.id.ll_device_add_img);
        }
    }

    @NonNull
    public List<AppWidgetDevice> getData() {
        return data;
    }

    public void setOnDeleteDeviceListener(OnDeleteDeviceListener onDeleteDeviceListener) {
        this.onDeleteDeviceListener = onDeleteDeviceListener;
    }
    /**
     * Receives the current adapter position of the slot whose delete button was tapped; the
     * adapter itself does not remove the device.
     */
    public interface OnDeleteDeviceListener{
        public void onDeleteDevice(int position);
    }
}
