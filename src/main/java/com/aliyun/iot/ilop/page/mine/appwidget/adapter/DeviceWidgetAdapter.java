/*
 * Feeds a plain list of devices, each row showing the device's image, its nickname or else its
 * product name, and a more icon when the device has switches. Rows are reused through a holder
 * kept in the view tag. The adapter keeps its own list, and setData replaces only that list's
 * contents.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetDevice;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class DeviceWidgetAdapter extends BaseAdapter {
    /**
     * Inside this adapter only its contents change, so getData hands out the same live list each
     * time.
     */
    public List<AppWidgetDevice> data = new ArrayList<>();

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = View.inflate(parent.getContext(), R.layout.ilop_mine_app_widget_device_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ivDeviceSmallComponent = convertView.findViewById(R.id.iv_device_small_component);
            viewHolder.tvDeviceSmallComponent = convertView.findViewById(R.id.tv_device_small_component);
            viewHolder.ivMore = convertView.findViewById(R.id.iv_more);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AppWidgetDevice appletDevice = data.get(position);
        if (TextUtils.isEmpty(appletDevice.getNickName())){
            viewHolder.tvDeviceSmallComponent.setText(appletDevice.getProductName());
        }else {
            viewHolder.tvDeviceSmallComponent.setText(appletDevice.getNickName());
        }

        // A null or empty switch list hides the more icon; INVISIBLE rather than GONE keeps the
        // icon's space in the row layout.
        if (appletDevice.getSwitchList() == null || appletDevice.getSwitchList().isEmpty()){
            viewHolder.ivMore.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.ivMore.setVisibility(View.VISIBLE);
        }

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.component_device_icon_default)
                .error(R.drawable.component_device_icon_default);
        Glide.with(parent.getContext())
                .load(appletDevice.getProductImage())
                .apply(options)
                .into(viewHolder.ivDeviceSmallComponent);
        return convertView;
    }

    public class ViewHolder{
        public ImageView ivDeviceSmallComponent;
        public TextView tvDeviceSmallComponent;
        public ImageView ivMore;
    }

    /**
     * Clears first, so null or an empty list leaves the adapter empty; otherwise the items are
     * copied in, and every row is redrawn either way.
     */
    public void setData(List<AppWidgetDevice> data) {
        this.data.clear();
        if (null != data && !data.isEmpty()){
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    @NonNull
    public List<AppWidgetDevice> getData() {
        return data;
    }

}
