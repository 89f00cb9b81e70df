/*
 * Shows a list of value names with at most one highlighted, the one at selectIndex, and reports
 * taps by index to an EnumItemClick. A tap does not move the highlight itself; the listener's
 * owner calls updataIndex to do that, which rebinds every row.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.property;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.device.R;

import java.util.List;

/**
 * The values of an enum or bool property in the property dialog, one of them picked.
 */
public class EditDevicePropertyEnumAdapter extends RecyclerView.Adapter<EditDevicePropertyEnumAdapter.ViewHolder> {

    public Context mContext;
    public List<String> names;
    /**
     * Index into names of the highlighted row; a value outside 0..size-1 highlights none.
     */
    public int selectIndex;
    public EnumItemClick itemClick;

    public EditDevicePropertyEnumAdapter(Context context, List<String> names, int selectIndex) {
        this.mContext = context;
        this.names = names;
        this.selectIndex = selectIndex;
    }

    public interface EnumItemClick {
        void onItemClick(int index);
    }

    public void setItemClick(EnumItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public void updataIndex(int index) {
        selectIndex = index;
        // Every row is rebound because both the old and the new highlighted row must change.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return names == null ? 0 : names.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_edit_device_property_enum_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.nameTv.setText(names.get(position));
        holder.nameTv.setSelected(position == selectIndex);
        // The bound position is captured here, so the index reported is the one the row had when
        // bound; with no listener set the tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (itemClick != null) {
                itemClick.onItemClick(position);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.edit_device_property_enum_name_tv);
        }
    }
}
