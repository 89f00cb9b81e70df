/*
 * Shows a list of DeviceData entries as text rows in a RecyclerView, one row per entry, and
 * reports taps through an OnItemClickListener. Callers append with addRhythmList, empty the list
 * with clearRhythmList and pick the highlighted row with setPosition. Each of these calls
 * notifyDataSetChanged, so every visible row is rebound.
 */
package com.aliyun.iot.aep.page.debug.rhythm.view;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.page.debug.performance.DeviceData;
import com.aliyun.iot.aep.sdk.log.ALog;

import java.util.ArrayList;
import java.util.List;

public class RhythmAdapter extends RecyclerView.Adapter<RhythmAdapter.RhythmViewHolder> {

    public static String TAG = "RhythmAdapter";
    public OnItemClickListener itemsOnClick;
    /**
     * Typed as Object, but setData only fills rows whose element is a DeviceData; any other
     * element leaves the row's text and click handler as they were.
     */
    public List<Object> list = new ArrayList<>();
    /**
     * Index of the highlighted row; the starting -1 matches no position, so no row is highlighted
     * until setPosition is called.
     */
    public int pos = -1;

    public void addRhythmList(List<DeviceData> data) {
        list.addAll(data);
        ALog.d(TAG, "list" + JSON.toJSONString(list));
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemsOnClick = listener;
    }


    public void clearRhythmList() {
        list.clear();
        notifyDataSetChanged();
    }


    public class RhythmViewHolder extends RecyclerView.ViewHolder {
        public TextView tvSelect;
        public View action;

        public RhythmViewHolder(View itemView) {
            super(itemView);
            this.action = itemView;
            tvSelect = itemView.findViewById(R.id.tvSelect);
        }

        public void setData(int position, Object o) {

            if(o instanceof DeviceData){
                DeviceData data = (DeviceData) o;
                // The label joins three fields with "&&", e.g. product P, device D and net type N
                // give "P&&D&&N"; this same string is what the listener receives as its name.
                String  deviceNetwork  = data.getProductName() +"&&"+data.getDeviceName()+"&&"+data.getNetType();
                tvSelect.setText(deviceNetwork);

                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the value captured when the row was bound; itemsOnClick is
                        // called without a null check, so setOnItemClickListener must run before
                        // any row is tapped.
                        itemsOnClick.onItemClick(position,data.getIotId(),deviceNetwork);
                    }
                });
            }
        }
    }

    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @NonNull
    @Override
    public RhythmViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rhythm, viewGroup, false);
        return new RhythmViewHolder(v);
    }

    public void setPosition(int position) {
        this.pos = position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RhythmViewHolder viewHolder, int position) {

        Object items = list.get(position);
        ALog.d(TAG, "onBindViewHolder" + position);
        ALog.d(TAG, "onBindViewHolder" + JSON.toJSONString(items));
        // The text color is set in both branches on every bind, so a recycled view never keeps the
        // previous row's highlight.
        if (pos == position) {
            viewHolder.tvSelect.setTextColor(Color.parseColor("#1FC88B"));
        } else {
            viewHolder.tvSelect.setTextColor(Color.parseColor("#000000"));
        }
        viewHolder.setData(position, items);
    }

}
