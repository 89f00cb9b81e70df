/*
 * Lists the send or save failures of a mesh scene, one row per SendResultBean with its nickname,
 * address and message. The adapter keeps its own copy of the beans: the constructor and update
 * copy the given list, so later changes to the caller's list do not reach the rows until update is
 * called again.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.send;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.mesh.data.SendResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices (or switch keys) a mesh scene could not be sent to or saved on: name, Bluetooth address and
 * the error.
 */
public class DeviceSynOrSendExceptionAdapter extends RecyclerView.Adapter<DeviceSynOrSendExceptionAdapter.ViewHolder> {

    /**
     * Owned by the adapter and filled only by copying, so the caller's list object is not kept.
     */
    public List<SendResultBean> list = new ArrayList<>();

    public DeviceSynOrSendExceptionAdapter(List<SendResultBean> list) {
        // A null list leaves the adapter empty.
        if (list != null) {
            this.list.addAll(list);
        }
    }

    public void update(List<SendResultBean> list) {
        // Replaces the whole contents; a null list leaves it empty.
        this.list.clear();
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_device_syn_or_send_exception_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SendResultBean bean = list.get(position);
        holder.nameTv.setText(bean.getNickName());
        holder.macTv.setText(bean.getMac());
        // The address row is hidden when the address is null or empty, so rows without one take no
        // space for it.
        holder.macTv.setVisibility(TextUtils.isEmpty(bean.getMac()) ? View.GONE : View.VISIBLE);
        holder.messageTv.setText(bean.getMessage());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameTv;
        public final TextView macTv;
        public final TextView messageTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.item_send_exception_name_tv);
            macTv = itemView.findViewById(R.id.item_send_exception_mac_tv);
            messageTv = itemView.findViewById(R.id.item_send_exception_message_tv);
        }
    }
}
