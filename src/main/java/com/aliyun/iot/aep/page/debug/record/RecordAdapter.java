/*
 * RecyclerView adapter for a list of launch Records. Each row shows the plugin id, a DONE or ERROR
 * status judged from the record's "render_end" node, and the total time in ms. It keeps its own
 * list, which setDatas replaces, and passes row taps to an optional listener.
 */
package com.aliyun.iot.aep.page.debug.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.sdk.tools.log.Node;
import com.aliyun.iot.sdk.tools.log.Record;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordViewHolder> {

    public LayoutInflater inflater;
    public List<com.aliyun.iot.sdk.tools.log.Record> datas;
    public OnItemClickListener onItemClickListener;

    public RecordAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Starts empty, so getItemCount returns 0 until setDatas is called.
        datas = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * A null list is ignored and the current rows stay. Any other list is copied into datas, so
     * later changes to the caller's list do not show until setDatas runs again.
     */
    public void setDatas(List<com.aliyun.iot.sdk.tools.log.Record> recordList) {
        if (recordList == null) {
            return;
        }
        datas.clear();
        datas.addAll(recordList);
        notifyDataSetChanged();
    }

    public void setOnItemClickListerner(OnItemClickListener listerner) {
        onItemClickListener = listerner;
    }

    @Override
    public void onBindViewHolder(@NonNull RecordViewHolder holder, int position) {
        final com.aliyun.iot.sdk.tools.log.Record record = datas.get(position);
        holder.plugin.setText(record.getPluginId());
        Node renderNode = record.readNode("render_end");
        // A row shows DONE only when the "render_end" node exists and its status equals DONE,
        // ignoring case. A missing node or any other status shows ERROR.
        if (renderNode != null && "DONE".equalsIgnoreCase(renderNode.getStatus())) {
            holder.status.setText("DONE");
        } else {
            holder.status.setText("ERROR");
        }
        // The time is clamped at zero. For example, start 1000 and end 1350 show "350ms", while
        // start 1000 and end 0 show "0ms" rather than a negative value.
        long duration = record.getEndTime() < record.getStartTime() ? 0 :
                record.getEndTime() - record.getStartTime();
        holder.time.setText(duration + "ms");
        // Keeps the position from bind time for the click callback.
        final int pos = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener has been set.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder, record, pos);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecordViewHolder(inflater.inflate(R.layout.item_layout_record, parent, false));
    }

    public static class RecordViewHolder extends RecyclerView.ViewHolder {
        public TextView plugin;
        public TextView status;
        public TextView time;

        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            plugin = itemView.findViewById(R.id.tv_plugin);
            status = itemView.findViewById(R.id.tv_status);
            time = itemView.findViewById(R.id.tv_time);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder viewHolder, com.aliyun.iot.sdk.tools.log.Record record, int position);
    }
}
