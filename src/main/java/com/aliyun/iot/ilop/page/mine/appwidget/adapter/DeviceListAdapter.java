/*
 * Backs an expandable list in which each group row is a device and its children are that device's
 * switch properties, each with a checked or unchecked mark. Group and child rows are reused
 * through holder objects kept in the view tag. Both kinds of row read straight from the data list
 * by position, so the list and each device's switch list must stay in step with the counts
 * reported. The constructor copies the given list, while setData adopts the caller's list as is;
 * addData appends to whichever list is current and refreshes the view.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetDevice;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.PropertyBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseExpandableListAdapter {
    /**
     * Live list read by every getter; after setData it is the caller's own list, so outside
     * changes show up on the next refresh.
     */
    public List<AppWidgetDevice> data;
    public Context context;

    public DeviceListAdapter(List<AppWidgetDevice> data,Context context) {
        this.data = new ArrayList<>();
        if (null != data){
            this.data.addAll(data);
        }
        this.context = context;
    }



    @Override
    public int getGroupCount() {
        return this.data.size();
    }

    /**
     * Each device's switch list must be non-null, because its size is the child count.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return this.data.get(groupPosition).getSwitchList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.data.get(groupPosition).getSwitchList().get(childPosition);
    }

    /**
     * Ids are plain positions, so a group or child keeps its id only while the list order stays
     * the same.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // A new row is inflated once and its views cached in a holder; a recycled row reuses the
        // holder from its tag, so every field below has to be set again on each call.
        if (null == convertView){
            convertView = View.inflate(context, R.layout.ilop_mine_small_component_device_group_item,null);

            holder = new GroupHolder();
            holder.ivDeviceImg = convertView.findViewById(R.id.iv_device_img);
            holder.tvDeviceText = convertView.findViewById(R.id.tv_device_text);
            holder.ivDeviceArrow = convertView.findViewById(R.id.iv_device_arrow);
            convertView.setTag(holder);
        }else {
            holder = (GroupHolder) convertView.getTag();
        }

        AppWidgetDevice appletDevice = this.data.get(groupPosition);
        // Falls back to the product name when the device has no nickname.
        if (TextUtils.isEmpty(appletDevice.getNickName())){
            holder.tvDeviceText.setText(appletDevice.getProductName());
        }else {
            holder.tvDeviceText.setText(appletDevice.getNickName());
        }
        // The arrow follows the expanded state on every bind, so a reused row never keeps another
        // group's arrow.
        if (isExpanded){
            holder.ivDeviceArrow.setImageResource(R.drawable.ilop_mine_icon_up_arrow);
        }else {
            holder.ivDeviceArrow.setImageResource(R.drawable.ilop_mine_icon_down_arrow);
        }
        // Glide shows the default device icon while the product image loads and when loading
        // fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.component_device_icon_default)
                .error(R.drawable.component_device_icon_default);
        Glide.with(context)
                .load(appletDevice.getProductImage())
                .apply(options)
                .into(holder.ivDeviceImg);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (null == convertView){
            convertView = View.inflate(this.context, R.layout.ilop_mine_small_component_device_child_item,null);
            holder = new ChildHolder();
            holder.tvDeviceSwitchName = convertView.findViewById(R.id.tv_device_switch_name);
            holder.ivDeviceSwitchCheck = convertView.findViewById(R.id.iv_device_switch_check);
            holder.dividingLine = convertView.findViewById(R.id.dividing_line);
            convertView.setTag(holder);
        }else {
            holder = (ChildHolder) convertView.getTag();
        }
        AppWidgetDevice appWidgetDevice = data.get(groupPosition);
        PropertyBean propertyBean = appWidgetDevice.getSwitchList().get(childPosition);
        holder.tvDeviceSwitchName.setText(propertyBean.getPropertyName());

        if (propertyBean.isCheck()){
            holder.ivDeviceSwitchCheck.setImageResource(R.drawable.check_circle);
            // Tinting needs API 21 or later; on older versions the checked icon is shown untinted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                holder.ivDeviceSwitchCheck.setImageTintList(ContextCompat.getColorStateList(holder.ivDeviceSwitchCheck.getContext(),R.color.color_custom_action));
            }
        }else {
            holder.ivDeviceSwitchCheck.setImageResource(R.drawable.small_component_device_switch_not_check);
            // A reused row drops the checked branch's tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                holder.ivDeviceSwitchCheck.setImageTintList(null);
            }
        }
        // Only a device's last switch shows the dividing line; every other child hides it, which
        // also resets reused rows.
        if (childPosition == appWidgetDevice.getSwitchList().size() - 1){
            holder.dividingLine.setVisibility(View.VISIBLE);
        }else {
            holder.dividingLine.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Caches a group row's views; only this adapter can create one.
     */
    public class GroupHolder{
        public ImageView ivDeviceImg;
        public TextView tvDeviceText;
        public ImageView ivDeviceArrow;

        private GroupHolder() {}
    }

    public class ChildHolder{
        public TextView tvDeviceSwitchName;
        public ImageView ivDeviceSwitchCheck;
        public View dividingLine;

        private ChildHolder() {}
    }

    /**
     * Keeps the given list itself rather than a copy and redraws every row.
     */
    public void setData(List<AppWidgetDevice> data) {
        this.data = data;
        notifyDataSetChanged();
    }

   /**
    * A null list is ignored and no refresh happens.
    */
   public void addData(List<AppWidgetDevice> data){
        if (null != data){
            this.data.addAll(data);
            notifyDataSetChanged();
        }
   }

    public List<AppWidgetDevice> getData() {
        return data;
    }

}
