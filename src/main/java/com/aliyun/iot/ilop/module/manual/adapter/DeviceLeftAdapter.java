/*
 * Renders the root category column. Each ManualRootData row shows its name and an icon chosen by
 * category key, and the row at curPos is drawn as selected. addCategory replaces the contents and
 * setOnItemPosition moves the selection. Both rebind every row, because a row's look depends on
 * its own index and on curPos. Taps go to the OnItemClickListener with the clicked item and its
 * position. A tap does not move curPos; only setOnItemPosition does.
 */
package com.aliyun.iot.ilop.module.manual.adapter;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.ailabs.tg.utils.CollectionUtils;
import com.aliyun.iot.ilop.module.manual.OnItemClickListener;
import com.aliyun.iot.ilop.module.manual.data.ManualRootData;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.utils.SceneDrawableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceLeftAdapter extends RecyclerView.Adapter<DeviceLeftAdapter.DeviceLeftViewHolder> {
    /**
     * Index of the selected row. It starts at 0, so the first row is highlighted before any call
     * to setOnItemPosition.
     */
    public int curPos = 0;
    public List<ManualRootData> list = new ArrayList<>();
    public OnItemClickListener listener;
    // icon per root category key, "" is the fallback for unknown keys
    public static Map<String, Integer> RESOURCE_MAP;

    static {
        RESOURCE_MAP = new HashMap<>();
        RESOURCE_MAP.put("Electrical&Lighting", R.drawable.ic_device_add_category_root_light_svg);
        RESOURCE_MAP.put("Environment", R.drawable.ic_device_add_category_root_env_svg);
        RESOURCE_MAP.put("HomeSecurity", R.drawable.ic_device_add_category_root_security_svg);
        RESOURCE_MAP.put("MajorAppliance", R.drawable.ic_device_add_category_root_appliances_svg);
        RESOURCE_MAP.put("KitchenAppliance", R.drawable.ic_device_add_category_root_kitch_svg);
        RESOURCE_MAP.put("Networking", R.drawable.ic_device_add_category_root_wifi_svg);
        RESOURCE_MAP.put("Health", R.drawable.ic_device_add_category_root_health_svg);
        RESOURCE_MAP.put("Entertainment", R.drawable.ic_device_add_category_root_entertainment_svg);
        RESOURCE_MAP.put("", R.drawable.ic_device_add_category_root_more_svg);
    }

    /**
     * Looks up the icon for a key and falls back to the "" entry for any key not in RESOURCE_MAP,
     * null included. For example, "Networking" gives the wifi icon and "Garden" gives the more
     * icon.
     */
    private Drawable getBg(View view, String key) {
        int res = RESOURCE_MAP.containsKey(key) ? RESOURCE_MAP.get(key) : RESOURCE_MAP.get("");
        return view.getResources().getDrawable(res);
    }

    public void addCategory(List<ManualRootData> categoryList) {

        // The list is cleared first, so an empty or null argument leaves the adapter with no rows
        // rather than the previous ones.
        list.clear();
        if (CollectionUtils.isEmpty(categoryList)) {
            notifyDataSetChanged();
            return;
        }
        list.addAll(categoryList);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClick(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemPosition(int pos) {
        curPos = pos;
        // A full refresh is used instead of two item changes, because the rows next to both the
        // old and the new selection also change their background.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceLeftViewHolder holder, int position) {
        ManualRootData rootData = list.get(position);
        holder.bindData(rootData);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the position captured at bind time and calls the listener without a null
                // check, so setOnItemClick must be called before any row can be tapped.
                listener.onItemClick(list.get(position), position);
            }
        });

        // Both branches below set the icon tint, text colour, typeface and background, so a
        // recycled holder never keeps the previous row's selection look.
        Drawable drawable = getBg(holder.itemView,rootData.getCategoryKey());
        if (curPos == position) {
            int tintColor = holder.tvName.getResources().getColor(R.color.color_custom_action);
            drawable = SceneDrawableHelper.tintDrawable(drawable, tintColor);
            holder.ivLogo.setImageDrawable(drawable);
            holder.tvName.setTextColor(tintColor);

            // set Bold
            holder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.color_white));
        } else {
            int tintColor = holder.tvName.getResources().getColor(R.color.deviceadd_sub_text_999999);
            drawable = SceneDrawableHelper.tintDrawable(drawable, tintColor);
            holder.ivLogo.setImageDrawable(drawable);
            holder.tvName.setTextColor(tintColor);

            // set normal
            holder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            // Unselected rows pick a background from where they sit relative to the selection.
            // With curPos 2, row 0 gets unselect_top, row 1 gets unselect_bottom, row 3 gets
            // unselect_top and row 4 gets plain grey. With curPos 1, row 0 is both first and just
            // above the selection, so it gets the separate unselect shape.
            if (position == 0) {

                if (curPos == 1) {   //选中第二个元素

                    holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.deviceadd_shape_left_item_unselect));

                } else {

                    holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.deviceadd_shape_left_item_unselect_top));
                }
            } else if (curPos - 1 == position) {  //选中元素的上一个元素

                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.deviceadd_shape_left_item_unselect_bottom));
            } else if (curPos + 1 == position) {  //选中元素的下一个元素

                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.deviceadd_shape_left_item_unselect_top));
            } else {

                holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.deviceadd_title_bg_F6F6F6));
            }
        }

    }

    @NonNull
    @Override
    public DeviceLeftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deviceadd_view_left_item, parent, false);
        return new DeviceLeftViewHolder(view);
    }

    /**
     * This is an inner class, not a static one, because bindData calls the enclosing adapter's
     * getBg through DeviceLeftAdapter.this.
     */
    public class DeviceLeftViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivLogo;
        public TextView tvName;

        public DeviceLeftViewHolder(@NonNull View itemView) {
            super(itemView);

            ivLogo = itemView.findViewById(R.id.iv_logo);
            tvName = itemView.findViewById(R.id.tv_name);
        }

        /**
         * Sets the name and an icon with a neutral tint. onBindViewHolder replaces that icon right
         * after this call with one tinted for the selection state.
         */
        public void bindData(ManualRootData rootData) {
            tvName.setText(rootData.getCategoryName());
            int tintColor = tvName.getResources().getColor(R.color.deviceadd_color_c4c4c4);
            Drawable drawable = DeviceLeftAdapter.this.getBg(tvName,rootData.getCategoryKey());
            drawable = SceneDrawableHelper.tintDrawable(drawable, tintColor);
            ivLogo.setImageDrawable(drawable);
        }
    }
}
