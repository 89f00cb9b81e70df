/*
 * Shows a list of scene runs and works out where each new day starts. setNewData replaces the rows
 * and addList appends a page; isFirstTimeItem compares a row's calendar day with the one above,
 * for the decoration that draws day headers. Clicks report the row's current adapter position to
 * the listener.
 */
package com.aliyun.iot.ilop.page.scene.log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.modules.api.intelligence.response.SceneLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the scene log: the scene's name, the time of the run and whether it went well. A row is the first
 * of its day when the day differs from the row above (the decoration draws the day there).
 */
public class SceneLogListAdapter extends RecyclerView.Adapter<SceneLogListAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public Context mContext;
    public List<SceneLog> mList = new ArrayList<>();
    public OnItemClickListener mListener;

    public SceneLogListAdapter(Context context) {
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public List<SceneLog> getList() {
        return mList;
    }

    public void setNewData(List<SceneLog> logs) {
        // Copies the given list, so later changes to it do not reach the adapter; the view is not
        // told, so a notifyDataSetChanged must follow.
        mList = logs == null ? new ArrayList<SceneLog>() : new ArrayList<>(logs);
    }

    public void addList(List<SceneLog> logs) {
        if (logs == null || logs.isEmpty()) {
            return;
        }
        int start = mList.size();
        mList.addAll(logs);
        // Only the appended range is announced, so rows already shown keep their place.
        notifyItemRangeInserted(start, logs.size());
    }

    public boolean isFirstTimeItem(int position) {
        if (position < 0 || position >= mList.size()) {
            return false;
        }
        if (position == 0) {
            return true;
        }
        // Example: runs at 23:50 and 00:10 fall on different yyyyMMdd days, so the later row
        // starts a new day.
        return !day(mList.get(position).time).equals(day(mList.get(position - 1).time));
    }

    private static String day(Long time) {
        // A null time gets no date, so two null times share a day and a null next to a dated run
        // does not; Locale.US keeps the digits plain, while the day follows the device's time
        // zone.
        return time == null ? "" : new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.scene_log_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SceneLog log = mList.get(position);
        holder.name.setText(log.sceneName);
        holder.time.setText(log.time == null ? "" : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(log.time)));
        // A deleted scene wins over the result; only result 1 counts as success, and a null or any
        // other value shows as failed.
        holder.result.setText(log.isDelete ? R.string.scene_log_scene_is_del
                : log.result != null && log.result == 1 ? R.string.scene_log_result_success : R.string.scene_execute_fail);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, since rows can shift after binding;
                // NO_POSITION, while the row is being removed, is ignored.
                int position = holder.getAdapterPosition();
                if (mListener != null && position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView time;
        public TextView result;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.scene_log_item_name_tv);
            time = itemView.findViewById(R.id.scene_log_item_time_tv);
            result = itemView.findViewById(R.id.scene_log_item_result_tv);
        }
    }
}
