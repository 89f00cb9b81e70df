/*
 * Renders the left column of the property dialog: one row per EditDeviceProperLeftData showing its
 * name and current value label, highlighted when its isItemSelet flag is set. The adapter keeps
 * the list it was given, so the dialog edits that list directly and then calls a notify method to
 * redraw. A row tap reports its position to the registered LeftAdapterItemClick, which the dialog
 * uses to switch the editor.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.property;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.mesh.data.EditDeviceProperLeftData;

import java.util.List;

public class EditDevicePropertyLeftAdapter extends RecyclerView.Adapter<EditDevicePropertyLeftAdapter.ViewHoler> {

    public Context mContext;
    public List<EditDeviceProperLeftData> leftDataList;
    public LeftAdapterItemClick itemClick;

    public EditDevicePropertyLeftAdapter(Context mContext, List<EditDeviceProperLeftData> leftDataList) {
        this.mContext = mContext;
        this.leftDataList = leftDataList;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if (leftDataList == null) {
            return 0;
        }
        return leftDataList.size();
    }

    public void setItemClick(LeftAdapterItemClick itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHoler holer, int position) {
        holer.onBindViewHolder(position);
    }

    @NonNull
    @Override
    public ViewHoler onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHoler(LayoutInflater.from(mContext).inflate(R.layout.item_edit_device_property_left_layout, viewGroup, false));
    }

    public class ViewHoler extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public TextView valueTv;
        public LinearLayout rootView;

        public ViewHoler(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.edit_device_property_left_name_tv);
            valueTv = itemView.findViewById(R.id.edit_device_property_left_value_tv);
            rootView = itemView.findViewById(R.id.edit_device_property_left_root);
        }

        public void onBindViewHolder(int position) {
            EditDeviceProperLeftData editDeviceProperLeftData = leftDataList.get(position);
            nameTv.setText(editDeviceProperLeftData.getName());
            // A null or empty label falls back to the "nothing" text.
            if (TextUtils.isEmpty(editDeviceProperLeftData.getSelectValueName())) {
                valueTv.setText(AApplication.getInstance().getString(R.string.mesh_scenes_edit_device_property_nothing));
            } else {
                valueTv.setText(editDeviceProperLeftData.getSelectValueName());
            }
            // The selected state is set or cleared on all three views together, so a recycled
            // holder never keeps a stale highlight.
            if (editDeviceProperLeftData.isItemSelet()) {
                nameTv.setSelected(true);
                valueTv.setSelected(true);
                rootView.setSelected(true);
            } else {
                nameTv.setSelected(false);
                valueTv.setSelected(false);
                rootView.setSelected(false);
            }
            // The position is captured at bind time; the dialog rebinds rows through notify calls
            // after each change.
            rootView.setOnClickListener(v -> onItemClick(position, v));
        }

        private void onItemClick(int position, View v) {
            // Taps are ignored until setItemClick has been called.
            if (itemClick != null) {
                itemClick.leftItemClick(position);
            }
        }
    }

    public interface LeftAdapterItemClick {
        void leftItemClick(int position);
    }

}
