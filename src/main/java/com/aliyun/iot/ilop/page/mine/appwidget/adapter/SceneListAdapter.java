/*
 * Lists scenes that can be added, one row each with a name and a tinted icon. Rows are appended
 * with addData, which animates only the new range, or replaced wholesale with setData, which
 * redraws everything. Tapping a row hands its current adapter position to the OnAddSceneListener;
 * the scene itself is then available from getData at that index.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetScene;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class SceneListAdapter extends RecyclerView.Adapter<SceneListAdapter.SmallSceneViewHolder> {
    public ArrayList<AppWidgetScene> data;

    public SceneListAdapter() {
        data = new ArrayList<>();
    }

    /**
     * Appends and announces an insert starting at the old size. With 5 rows and 3 new scenes,
     * positions 5 to 7 are reported. Null is ignored.
     */
    public void addData(List<AppWidgetScene> data) {
        if (null != data) {
            int size = this.data.size();
            this.data.addAll(data);
            notifyItemRangeInserted(size, data.size());
        }
    }

    public ArrayList<AppWidgetScene> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Unlike addData, this does not check for null: ArrayList.addAll throws NullPointerException
     * on a null list, and the old rows have already been cleared by then.
     */
    public void setData(List<AppWidgetScene> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final SmallSceneViewHolder holder, int position) {
        // Position comes from the holder, matching how the click handler below reads it.
        final AppWidgetScene scene = data.get(holder.getAdapterPosition());
        holder.tvSceneText.setText(scene.name);
        holder.llScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onAddSceneListener) {
                    // Read at tap time, not captured at bind time, so the index reflects the row's
                    // current place in data.
                    onAddSceneListener.addScene(holder.getAdapterPosition());
                }
            }
        });
        // -1 stands for no tint. An empty or unparsable iconColor keeps it, and the filter is then
        // cleared so a recycled row loses the previous scene's color.
        int color = -1;
        if (!TextUtils.isEmpty(scene.iconColor)) {
            try {
                color = Color.parseColor(scene.iconColor);
            } catch (Exception e) {
                // invalid color string: no tint
            }
        }
        if (-1 != color) {
            holder.ivSceneImg.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            holder.ivSceneImg.setColorFilter(null);
        }
        // The default scene drawable shows while the icon loads and replaces any icon that fails
        // to load.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ilop_mine_ic_default_scene).error(R.drawable.ilop_mine_ic_default_scene);
        Glide.with(holder.ivSceneImg)
                .load(scene.icon)
                .apply(options)
                .into(holder.ivSceneImg);
    }

    @Override
    public SmallSceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ilop_mine_app_widget_not_scene_item, parent, false);
        SmallSceneViewHolder viewHolder = new SmallSceneViewHolder(view);
        return viewHolder;
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so an item's id changes whenever rows shift.
        return i;
    }

    public class SmallSceneViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivSceneImg;
        public TextView tvSceneText;
        public LinearLayout llScene;

        public SmallSceneViewHolder(View itemView) {
            super(itemView);
            ivSceneImg = itemView.findViewById(R.id.iv_scene_img);
            tvSceneText = itemView.findViewById(R.id.tv_scene_text);
            llScene = itemView.findViewById(R.id.ll_scene);
        }
    }

    public interface OnAddSceneListener {
        void addScene(int position);
    }

    public OnAddSceneListener onAddSceneListener;

    public void setOnAddSceneListener(OnAddSceneListener onAddSceneListener) {
        this.onAddSceneListener = onAddSceneListener;
    }
}
