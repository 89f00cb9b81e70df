/*
 * Binds each Scene in sceneList to a row showing its name, and passes taps to the
 * DeviceSceneActionListener with the scene and its position. The list is replaced wholesale by
 * clearDeviceSceneList or addDeviceSceneList, each of which rebinds every row. The execution view
 * in each holder is looked up here but not set by this adapter.
 */
package com.aliyun.iot.ilop.page.device.module.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.data.model.Scene;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.widget.SceneExecutionView;

import java.util.ArrayList;
import java.util.List;

/**
 * The scenes above the device list, in one row: a scene is run by a tap, its button showing the run.
 */
public class DeviceSceneItemAdapter extends RecyclerView.Adapter<DeviceSceneItemAdapter.DeviceItemViewHolder> {

    public interface DeviceSceneActionListener {
        void onDeviceSceneAction(Scene scene, int position);
    }

    /**
     * Final, so the adapter always reads the same list instance; it can be cleared and refilled
     * but not reassigned.
     */
    public final List<Scene> sceneList = new ArrayList<>();
    public DeviceSceneActionListener listener;

    public DeviceSceneItemAdapter(DeviceSceneActionListener listener) {
        this.listener = listener;
    }

    public void clearDeviceSceneList() {
        sceneList.clear();
        notifyDataSetChanged();
    }

    /**
     * The scenes shown from now on.
     */
    public void addDeviceSceneList(List<Scene> scenes) {
        sceneList.clear();
        if (scenes != null) {
            sceneList.addAll(scenes);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sceneList.size();
    }

    @NonNull
    @Override
    public DeviceItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_scene_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceItemViewHolder holder, int position) {
        Scene scene = sceneList.get(position);
        // A scene whose name is null or empty shows its description instead.
        holder.tvSceneName.setText(TextUtils.isEmpty(scene.name) ? scene.description : scene.name);
        holder.itemView.setClickable(true);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time so the scene passed matches the row's current place. A row being
            // removed reports NO_POSITION and the tap is dropped, as is any tap made with no
            // listener set.
            int at = holder.getAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) {
                // The scene is taken from the list at tap time rather than captured at bind, so it
                // reflects the list as it is then.
                listener.onDeviceSceneAction(sceneList.get(at), at);
            }
        });
    }

    public static class DeviceItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvSceneName;
        public final SceneExecutionView ivDeviceExceute;

        public DeviceItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSceneName = itemView.findViewById(R.id.device_scene_item_name_tv);
            ivDeviceExceute = itemView.findViewById(R.id.device_scene_item_execute_view);
        }
    }
}
