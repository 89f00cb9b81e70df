/*
 * Supplies scene tiles to a list or grid view in classic BaseAdapter style. getView reuses a
 * recycled view when given one and caches its two child views in a ViewHolder stored as the view's
 * tag. Each tile shows the scene name and a Glide-loaded icon tinted by its iconColor, and the
 * tile is faded to 40% opacity when the scene is not valid. setData replaces the list contents and
 * triggers a redraw.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.adapter;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetScene;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class SceneWidgetAdapter extends BaseAdapter {
    public List<AppWidgetScene> data;

    public SceneWidgetAdapter() {
        this.data = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the live list, not a copy; changes made through it show only after
     * notifyDataSetChanged.
     */
    @NonNull
    public List<AppWidgetScene> getData() {
        return data;
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions.
        return i;
    }

    @TargetApi(11)
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A null view means there is nothing to recycle, so the item layout is inflated and its
        // children are looked up once. Recycled views get their holder back from the tag.
        if (view == null) {
            view = View.inflate(viewGroup.getContext(), R.layout.ilop_mine_app_widget_scene_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ivSceneSmallComponent = view
                    .findViewById(R.id.iv_scene_small_component);
            viewHolder.tvSceneSmallComponent = view
                    .findViewById(R.id.tv_scene_small_component);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        AppWidgetScene deviceInfoBean = data.get(i);
        // Every field below is set on each call, because a recycled view still carries the
        // previous scene's text, tint and alpha.
        String deviceName = TextUtils.isEmpty(deviceInfoBean.name) ? "" : deviceInfoBean.name;

        viewHolder.tvSceneSmallComponent.setText(deviceName);

        // -1 marks no tint: an empty or unparsable color keeps it, and any old filter is cleared.
        int color = -1;
        if (!TextUtils.isEmpty(deviceInfoBean.iconColor)) {
            try {
                color = Color.parseColor(deviceInfoBean.iconColor);
            } catch (Exception e) {
                // invalid color string: no tint
            }
        }
        if (-1 != color) {
            viewHolder.ivSceneSmallComponent.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            viewHolder.ivSceneSmallComponent.setColorFilter(null);
        }
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ilop_mine_ic_default_scene).error(R.drawable.ilop_mine_ic_default_scene);
        Glide.with(view)
                .load(deviceInfoBean.icon)
                .apply(options)
                .into(viewHolder.ivSceneSmallComponent);

        //浅色显示无效场景
        if (deviceInfoBean.valid) {
            // Alpha is reset to fully opaque for valid scenes, because a recycled view may still
            // hold the 0.4 from an invalid one.
            viewHolder.ivSceneSmallComponent.setAlpha(1F);
            viewHolder.tvSceneSmallComponent.setAlpha(1F);
        } else {
            viewHolder.ivSceneSmallComponent.setAlpha(0.4F);
            viewHolder.tvSceneSmallComponent.setAlpha(0.4F);
        }
        return view;
    }

    /**
     * Copies the given items into the existing list. A null or empty list leaves the adapter
     * empty, and the view is told to redraw either way.
     */
    public void setData(List<AppWidgetScene> data) {
        this.data.clear();
        if (null != data && !data.isEmpty()) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }


    /**
     * Holds a tile's icon and title views, filled once per inflated view and fetched from its tag
     * afterwards.
     */
    public class ViewHolder {
        public ImageView ivSceneSmallComponent;//场景图标
        public TextView tvSceneSmallComponent;//场景标题
    }


}
