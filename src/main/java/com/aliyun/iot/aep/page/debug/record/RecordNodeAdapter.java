/*
 * RecyclerView adapter for the five launch stages of one Record, shown in a fixed order. For each
 * stage key, a row reads that node from the record and shows a Chinese label, the node's status, a
 * background colour chosen by the status, and the node's duration clamped at zero. Tapping a row
 * gives the listener a fresh ArrayList of that node's log entries, which RecordDetailActivity
 * passes on as a Parcelable list.
 */
package com.aliyun.iot.aep.page.debug.record;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.sdk.tools.log.LogEntry;
import com.aliyun.iot.sdk.tools.log.Node;
import com.aliyun.iot.sdk.tools.log.Record;

import java.util.ArrayList;
import java.util.List;

public class RecordNodeAdapter extends RecyclerView.Adapter<RecordNodeAdapter.NodeViewHolder> {
    public LayoutInflater inflater;
    public List<String> datas;
    public OnItemClickListener onItemClickListener;
    public Record record;

    public RecordNodeAdapter(Context context, Record record) {
        inflater = LayoutInflater.from(context);
        datas = new ArrayList<>();
        // This order is the row order. Each key is both passed to record.readNode and looked up in
        // getRecordCH, so a new stage needs entries in both places.
        datas.add("router");
        datas.add("bundle");
        datas.add("instance");
        datas.add("business");
        datas.add("render");
        this.record = record;
    }

    /**
     * An empty or null key, or a key not covered here, gives an empty label rather than an error.
     */
    private String getRecordCH(String recordEN) {
        if (TextUtils.isEmpty(recordEN)) {
            return "";
        }
        switch (recordEN) {
            case "router":
                return "路由";
            case "bundle":
                return "加载资源包";
            case "instance":
                return "加载基础包";
            case "business":
                return "加载业务包";
            case "render":
                return "渲染";
            default:
                return "";
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();

    }

    public void setOnItemClickListerner(OnItemClickListener listerner) {
        onItemClickListener = listerner;
    }

    @Override
    public void onBindViewHolder(@NonNull NodeViewHolder holder, int position) {
        final String key = datas.get(position);
        // The node is used without a null check, so the record must hold a node for each of the
        // five keys.
        final Node node = record.readNode(key);
        holder.plugin.setText(getRecordCH(key));
        // Status matching ignores case. NONE and DONE each get their own colour, and every other
        // status, including an unknown one, gets the red background.
        if ("NONE".equalsIgnoreCase(node.getStatus())) {
            holder.itemView.setBackgroundColor(Color.parseColor("#FFD4E9E9"));
        } else if ("DONE".equalsIgnoreCase(node.getStatus())) {
            holder.itemView.setBackgroundColor(Color.parseColor("#B4009688"));
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#FFF44336"));
        }
        holder.status.setText(node.getStatus());
        long duration = node.duration();
        // A negative duration shows as "0ms".
        duration = duration < 0 ? 0 : duration;
        holder.time.setText(duration + "ms");

        final int pos = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Copies into a new ArrayList because the listener takes an ArrayList for
                    // putParcelableArrayListExtra. The receiver therefore gets a list separate
                    // from the node's own.
                    onItemClickListener.onItemClick(holder, new ArrayList<LogEntry>(node.getDatas()), pos);
                }
            }
        });
    }


    @NonNull
    @Override
    public NodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NodeViewHolder(inflater.inflate(R.layout.item_layout_record, parent, false));
    }

    public static class NodeViewHolder extends RecyclerView.ViewHolder {
        public TextView plugin;
        public TextView status;
        public TextView time;

        public NodeViewHolder(@NonNull View itemView) {
            super(itemView);
            plugin = itemView.findViewById(R.id.tv_plugin);
            status = itemView.findViewById(R.id.tv_status);
            time = itemView.findViewById(R.id.tv_time);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder viewHolder, ArrayList<LogEntry> logs, int position);
    }
}
