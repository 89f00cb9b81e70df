/*
 * RecyclerView adapter that lists member devices, with each row showing a nickname and a status
 * tag. A null list gives zero rows, and binding guards against it as well. Binding passes each
 * item's status to the holder, which sets the tag's visibility, text and enabled state and the
 * name's colour.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.device;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.meshscene.bean.DisplayDeviceItemBean;

import java.util.List;

public class SubDeviceAdapter extends RecyclerView.Adapter<SubDeviceAdapter.ViewHolder>{

    /**
     * Stored as given, not copied; the adapter reads it directly on each count and bind.
     */
    public List<DisplayDeviceItemBean> mList;

    public SubDeviceAdapter(List<DisplayDeviceItemBean> mList) {
        this.mList = mList;
    }

    @Override
    public int getItemCount() {
        if(mList == null) {
            return 0;
        }else {
            return mList.size();
        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(mList == null) {
            return;
        }

        // The status is applied before the name, but the two are set independently.
        DisplayDeviceItemBean data = mList.get(position);
        String status = data.getStatus();
        holder.setUpdateStatus(status);
        holder.setDeviceName(data.getNickName());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sub_device, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView tvDeviceName;

        public final TextView tvUpdateDeviceItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Views are found once per holder and reused each time the holder is rebound.
            tvDeviceName = itemView.findViewById(R.id.device_name);
            tvUpdateDeviceItem = itemView.findViewById(R.id.tag_hint);

        }

        public void setDeviceName(String deviceName){
            tvDeviceName.setText(deviceName);
        }


        /**
         * Every branch sets both the tag visibility and the name colour, so a recycled row never
         * keeps the previous item's look.
         */
        public void setUpdateStatus(String status){
            // A null, empty or unrecognised status is shown as normal: the tag is hidden and the
            // name uses the normal dark colour.
            if(TextUtils.isEmpty(status)){
                status = "normal";
            }
            switch (status){
                case "normal":
                    // 正常
                    tvUpdateDeviceItem.setVisibility(View.GONE);
                    tvDeviceName.setTextColor(Color.parseColor("#333333"));
                    break;
                // A new member shows the enabled "newly added" tag with a normal name colour.
                case "adding":
                    tvUpdateDeviceItem.setVisibility(View.VISIBLE);
                    tvUpdateDeviceItem.setText(R.string.ims_newly_added);
                    tvUpdateDeviceItem.setEnabled(true);
                    tvDeviceName.setTextColor(Color.parseColor("#333333"));
                    break;
                // A member being removed shows a disabled delete tag, and its name is drawn in the
                // lighter grey.
                case "deleting":
                    tvUpdateDeviceItem.setText(R.string.ali_sdk_openaccount_text_delete);
                    tvUpdateDeviceItem.setVisibility(View.VISIBLE);
                    tvUpdateDeviceItem.setEnabled(false);
                    tvDeviceName.setTextColor(Color.parseColor("#999999"));
                    break;
                default:
                    tvUpdateDeviceItem.setVisibility(View.GONE);
                    tvDeviceName.setTextColor(Color.parseColor("#333333"));
                    break;
            }
        }
    }
}
