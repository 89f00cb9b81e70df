/*
 * Shows a list of task properties, each a name and a value label, in a RecyclerView and passes a
 * tapped row's data to an optional listener. The adapter keeps its own copy of the list it gets
 * from the constructor or from updataPropers. getItemCount and getDataList treat a null list as
 * empty. Each ViewHolder looks up its three views once, then resets both labels and the click
 * handler whenever it is bound to a position.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesTaskProperData;

import java.util.ArrayList;
import java.util.List;

public class MeshScenesTaskProperAdapter extends RecyclerView.Adapter<MeshScenesTaskProperAdapter.ViewHolder> {

    /**
     * Null until a non-null list is passed in; it holds a copy, so later changes to the caller's
     * list do not reach the adapter.
     */
    public List<MeshScenesTaskProperData> dataList ;
    public TaskProperItemClickListener itemClickListener;
    public Context mContext ;
    /**
     * A null list leaves dataList null, which getItemCount reports as zero rows.
     */
    public MeshScenesTaskProperAdapter(List<MeshScenesTaskProperData> dataList, Context context) {
        if(null != dataList) {
            this.dataList = new ArrayList<>(dataList);
        }
        mContext = context ;
    }
    /**
     * Returns the adapter's own list, not a copy, so a caller's edits change what is shown at the
     * next refresh; a null list yields a new empty list instead.
     */
    public List<MeshScenesTaskProperData> getDataList() {
        if (dataList == null) {
            return  new ArrayList<>() ;
        }
        return dataList ;
    }

    @Override
    public int getItemCount() {
        if (dataList == null) {
            return 0 ;
        }
        return dataList.size();
    }

    public void setItemClickListener(TaskProperItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A null argument clears the current list in place rather than replacing it, and any other
     * list is copied in. Either way the whole list is redrawn.
     */
    public void updataPropers(List<MeshScenesTaskProperData> dataList) {
        if (null == dataList) {
            if (this.dataList != null && this.dataList.size() > 0) {
                this.dataList.clear();
            }
        }else {
            this.dataList = new ArrayList<>(dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    @NonNull
    @Override
    public MeshScenesTaskProperAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the Context given to the constructor and does not attach the row, since
        // RecyclerView attaches it itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mesh_scenes_task_proper_layout,parent,false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView ;
        public TextView properNameTv ;
        public TextView properValueTv ;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_task_proper_root) ;
            properNameTv = itemView.findViewById(R.id.item_task_proper_proper_name_tv);
            properValueTv = itemView.findViewById(R.id.item_task_proper_value_tv) ;
        }
        /**
         * Called from the adapter's onBindViewHolder with the row index, so the reused view gets
         * fresh text and a fresh click handler each time it is bound.
         */
        public void onBindViewHolder(final int position) {
            properNameTv.setText(dataList.get(position).getProperName());
            properValueTv.setText(dataList.get(position).getProperValueName());
            rootView.setOnClickListener((view -> {
                int adapterPosition = getAdapterPosition();
                // getAdapterPosition is negative while the row has no current adapter position, so
                // clicks in that state are dropped.
                if (adapterPosition >= 0 && adapterPosition < dataList.size()) {
                    if(itemClickListener != null) {
                        itemClickListener.onItemClick(dataList.get(position));
                    }
                }
            }));
        }
    }

    public interface TaskProperItemClickListener {
        void onItemClick(MeshScenesTaskProperData data);
    }
}
