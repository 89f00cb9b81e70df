/*
 * Adapter for a plain list that inflates one row per device name and puts the name in its name
 * text view. getItem returns null and every id is 0, so callers find the chosen name by position
 * in mDeviceNames.
 */
package com.aliyun.iot.ilop.page.deviceadd.deployguide.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.device.add.qrcode.R;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 设备名称的adapter
 */

public class DeviceNameDialogAdapter extends BaseAdapter {
    public Context mContext;
    /**
     * The empty list is replaced in the constructor, and getCount reads the passed list live.
     */
    public List<String> mDeviceNames = new ArrayList<>();

    public DeviceNameDialogAdapter(List<String> deviceNames, Context context) {
        mDeviceNames=deviceNames;
        mContext=context;
    }

    @Override
    public int getCount() {
        return mDeviceNames.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused.
        View view = LinearLayout.inflate(mContext, R.layout.device_add_sdk_reset_device_name_item,null);
        TextView deviceName = view.findViewById(R.id.tv_device_name);
        TextView deviceNum = view.findViewById(R.id.tv_device_num);
        deviceName.setText(mDeviceNames.get(position));
        return view;
    }
}
