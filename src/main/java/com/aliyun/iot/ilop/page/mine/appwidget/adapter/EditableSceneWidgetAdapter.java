/*
 * Drives an editable grid of exactly eight scene slots. The first slots show the scenes held in
 * data, and every later slot is drawn as an empty dotted placeholder. Scenes enter through add or
 * setData, both of which redraw the whole grid, and swap reorders two entries and animates the
 * move. Each filled slot loads its icon with Glide, tinted by the scene's parsed iconColor. Its
 * delete badge reports the slot's current adapter position to the registered
 * OnDeleteSceneListener; the adapter itself removes nothing, so the listener's owner must change
 * data and notify.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.adapter;

import android.annotation.SuppressLint;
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
import java.util.Collections;
import java.util.List;

public class EditableSceneWidgetAdapter extends RecyclerView.Adapter<EditableSceneWidgetAdapter.SceneViewHolder> {
    /**
     * Backing list, handed out directly by getData. Index i fills slot i, and entries past index 7
     * are kept but never shown, because getItemCount is fixed at 8.
     */
    public ArrayList<AppWidgetScene> data;

    public EditableSceneWidgetAdapter() {
        data = new ArrayList<>();
    }

    /**
     * Null scenes are ignored. There is no cap here, so a ninth scene is stored but has no slot to
     * appear in.
     */
    public void add(AppWidgetScene appWidgetScene) {
        if (null != appWidgetScene) {
            data.add(appWidgetScene);
            notifyDataSetChanged();
        }
    }

    public ArrayList<AppWidgetScene> getData() {
        return data;
    }

    /**
     * Counts stored scenes, unlike getItemCount, which always reports eight slots; use this to
     * know how many slots are filled.
     */
    public int getRealItemCount() {
        if (null == data) {
            return 0;
        }
        return data.size();
    }

    /**
     * Copies the given items into the existing list, so later changes to the caller's list do not
     * reach the grid; null simply empties the grid.
     */
    public void setData(List<AppWidgetScene> data) {
        this.data.clear();
        if (null != data) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Swaps two stored scenes and animates the move. An index at or past the data size returns
     * false without touching anything, so placeholder slots can't be moved. A negative index makes
     * Collections.swap throw, which is caught and also gives false. Returns true only after both
     * the swap and notifyItemMoved ran.
     */
    public boolean swap(int fromPosition, int toPosition) {
        if (fromPosition >= data.size() || toPosition >= data.size()) {
            return false;
        }
        try {
            Collections.swap(this.data, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(final SceneViewHolder holder, int position) {
        // Uses the holder's live adapter position instead of the position argument. Positions past
        // the data are empty slots: with three scenes, slots 3 through 7 take this branch.
        if (holder.getAdapterPosition() >= data.size()) {
            holder.tvSceneAddText.setVisibility(View.INVISIBLE);
            holder.ivSceneDelete.setVisibility(View.INVISIBLE);
            holder.llSceneAddImg.setBackgroundResource(R.drawable.small_component_scene_dotted_line);
            // Holders are recycled, so a pending Glide load, the old image and the old tint from a
            // previous scene are all cleared here; otherwise the placeholder could show a stale
            // icon.
            Glide.with(holder.ivSceneAddImg).clear(holder.ivSceneAddImg);
            holder.ivSceneAddImg.setImageDrawable(null);
            holder.ivSceneAddImg.setColorFilter(null);
        } else {
            final AppWidgetScene panel = data.get(holder.getAdapterPosition());
            holder.ivSceneDelete.setVisibility(View.VISIBLE);
            holder.tvSceneAddText.setVisibility(View.VISIBLE);
            holder.llSceneAddImg.setBackgroundResource(R.drawable.small_component_scene);
            // -1 means no tint; it stays so when iconColor is empty or Color.parseColor rejects
            // it.
            int color = -1;
            RequestOptions options = new RequestOptions().placeholder(R.drawable.ilop_mine_ic_default_scene).error(R.drawable.ilop_mine_ic_default_scene);
            if (!TextUtils.isEmpty(panel.iconColor)) {
                try {
                    color = Color.parseColor(panel.iconColor);
                } catch (Exception e) {
                    // invalid color string: no tint
                }
            }
            // SRC_IN paints the icon's opaque pixels in the parsed color. The else branch clears
            // any tint left on a recycled view.
            if (-1 != color) {
                holder.ivSceneAddImg.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                holder.ivSceneAddImg.setColorFilter(null);
            }
            Glide.with(holder.ivSceneAddImg)
                    .load(panel.icon)
                    .apply(options)
                    .into(holder.ivSceneAddImg);
            holder.tvSceneAddText.setText(panel.name);
            holder.ivSceneDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != onDeleteSceneListener) {
                        // Reads the position at click time rather than bind time, so it still
                        // matches the slot after swaps have moved it.
                        onDeleteSceneListener.onDeleteScene(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public SceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ilop_mine_small_component_scene_grid_item, parent, false);
        return new SceneViewHolder(view);
    }

    // Fixed number of slots; positions beyond the data show an empty placeholder
    @Override
    public int getItemCount() {
        return 8;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class SceneViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivSceneAddImg;
        public ImageView ivSceneDelete;
        public TextView tvSceneAddText;
        public LinearLayout llSceneAddImg;

        public SceneViewHolder(View itemView) {
            super(itemView);
            ivSceneAddImg = itemView.findViewById(R.id.iv_scene_add_img);
            ivSceneDelete = itemView.findViewById(R.id.iv_scene_delete);
            tvSceneAddText = itemView.findViewById(R.id.tv_scene_add_text);
            llSceneAddImg = itemView.findViewById(R.id.ll_scene_add_img);
        }
    }

    public interface OnDeleteSceneListener {
        void onDeleteScene(int position);
    }

    public OnDeleteSceneListener onDeleteSceneListener;

    public void setOnDeleteSceneListener(OnDeleteSceneListener onDeleteSceneListener) {
        this.onDeleteSceneListener = onDeleteSceneListener;
    }
}
