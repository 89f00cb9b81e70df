/*
 * Shows the scene list with two row kinds chosen by each item's sceneNumber: -1004 gives a header
 * with create and no-select actions, and any other value gives a scene row with a name, a status
 * and a divider. Each holder binds by position against the adapter's own copy of the list. Taps,
 * long presses and the create action are reported to the CreateMeshScenesAdapterClickCallBack
 * given at construction.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesData;

import java.util.ArrayList;
import java.util.List;

/**
 * Mesh场景选择列表
 */
public class CreateMeshScenesAdapter extends RecyclerView.Adapter<CreateMeshScenesAdapter.ViewHolder> {

    /**
     * Shallow copy of the caller's list, or null when it was given null; every bind and click
     * indexes into it by position.
     */
    public List<MeshScenesData> list;

    public Context mContext;

    public CreateMeshScenesAdapterClickCallBack callBack;

    public CreateMeshScenesAdapter(List<MeshScenesData> list, Context mContext, CreateMeshScenesAdapterClickCallBack callBack) {
        if (null != list) {
            // Later adds or removes on the caller's list leave the rows alone until updataList or
            // updateItem is called; the item objects themselves are still shared.
            this.list = new ArrayList<>(list);

        }
        this.mContext = mContext;
        this.callBack = callBack;
    }


    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the -1004 marker to view type -1004 and every other item to -1003, which
        // onCreateViewHolder reads back to pick the layout.
        return list.get(position).getSceneNumber() == -1004 ? -1004 : -1003;//Header项的sceneNumber为-1004
    }

    /**
     * 更新列表
     */
    public void updataList(List<MeshScenesData> list) {
        if (null != list) {
            this.list = new ArrayList<>(list);
            notifyDataSetChanged();
        } else {
            // A null list drops all rows; if none were held, nothing is redrawn.
            if (null != this.list) {
                this.list.clear();
                this.list = null;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the whole list but redraws only position, so it fits changes confined to that row,
     * such as a rename.
     */
    public void updateItem(int position, List<MeshScenesData> list) {
        if (null != list) {
            this.list = new ArrayList<>(list);
            notifyItemChanged(position);
        } else {
            if (null != this.list) {
                this.list.clear();
                this.list = null;
                notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (holder != null ) {
            holder.onBindViewHolder(position);
        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return  viewType == -1004 ? new HeadlViewHolder(LayoutInflater.from(mContext).inflate(R.layout.header_create_mesh_layout, parent, false))
        :new SceneItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_create_mesh_scenes_scene_layout, parent, false));

    }

    public interface CreateMeshScenesAdapterClickCallBack {
        void chooseItem(MeshScenesData homeItem);

        void createScenes();

        void resetName(int position, String sceneId, String name);
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void onBindViewHolder(int position);
    }

    public class HeadlViewHolder extends ViewHolder {
        public TextView createNewSceneTv;
        public TextView noSelectTv;
        public View headerLin;
        public HeadlViewHolder(@NonNull View itemView) {
            super(itemView);
            createNewSceneTv = itemView.findViewById(R.id.header_create_mesh_scenes_create_tv);
            noSelectTv = itemView.findViewById(R.id.header_create_mesh_scenes_selet_tv);
            headerLin = itemView.findViewById(R.id.header_create_mesh_scenes_lin);

        }

        @Override
        public void onBindViewHolder(int position) {
            createNewSceneTv.setOnClickListener(view -> {
                ALog.d("MeshScenes", "create scenes");
                if (callBack != null) {
                    callBack.createScenes();
                }
            });

            // No-select reports the header entry itself as the chosen item.
            noSelectTv.setOnClickListener(view -> {
                if(callBack != null) {
                    callBack.chooseItem(list.get(position));
                }
                ALog.d("MeshScenes", "noSelect scenes");

            });
        }
    }

    public class SceneItemViewHolder extends ViewHolder {
        public View linView;
        public TextView sceneNameTv;
        public TextView sceneUseTv;

        public View rootView;

        public SceneItemViewHolder(@NonNull View itemView) {
            super(itemView);
            linView = itemView.findViewById(R.id.item_create_mesh_scene_lin);
            sceneNameTv = itemView.findViewById(R.id.item_create_mesh_scene_name_tv);
            sceneUseTv = itemView.findViewById(R.id.item_create_mesh_scene_use_tv);
            rootView = itemView.findViewById(R.id.item_create_mesh_root_view);

        }


        @Override
        public void onBindViewHolder(int position) {

            // The lambdas keep the position from bind time, and it stays that way until the row is
            // bound again.
            rootView.setOnClickListener(v -> handleItemClick(position, v));

            rootView.setOnLongClickListener(v -> handleItemLongClick(position, v));
            // The divider is hidden only on the last row, so the list ends without a trailing
            // line.
            if (position == list.size()-1) {
                linView.setVisibility(View.GONE);
            } else {
                linView.setVisibility(View.VISIBLE);
            }

            sceneNameTv.setText(list.get(position).getSceneName());
            // The status text is the editing or in-use text set in the activity's load step.
            sceneUseTv.setText(list.get(position).getStatus());

        }

        private void handleItemClick(int position, View v) {
            ALog.d("MeshScenes", "item click");

            if (callBack != null) {
                callBack.chooseItem(list.get(position));
            }
        }

        private boolean handleItemLongClick(int position, View v) {
            ALog.d("MeshScenes", "item onLongClick");

            if (callBack != null) {
                // Passes this row's position, id and current name, which the activity uses to
                // prefill the rename dialog.
                callBack.resetName(position, list.get(position).getSceneid(), list.get(position).getSceneName());
            }
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        }
    }
}
