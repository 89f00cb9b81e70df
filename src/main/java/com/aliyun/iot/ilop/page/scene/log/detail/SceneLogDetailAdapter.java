/*
 * Shows one row per detail entry of a scene run, with a name line and an outcome line. setList
 * takes a copy of the given list and redraws every row. Binding turns each entry into a JSON
 * object and fills each line from the first non-empty field in a fixed list of keys.
 */
package com.aliyun.iot.ilop.page.scene.log.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.modules.api.intelligence.response.SceneLogDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one run of a scene: each action's device or target and what became of it (its failure, or the
 * delayed action's state).
 */
public class SceneLogDetailAdapter extends RecyclerView.Adapter<SceneLogDetailAdapter.ViewHolder> {
    public Context mContext;
    public List<SceneLogDetail> mList = new ArrayList<>();

    public SceneLogDetailAdapter(Context context) {
        this.mContext = context;
    }

    public void setList(List<SceneLogDetail> list) {
        // A null list becomes empty, and copying keeps later changes to the caller's list out of
        // the adapter until setList is called again.
        mList = list == null ? new ArrayList<SceneLogDetail>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes made to it show only after a notify call.
     */
    public List<SceneLogDetail> getList() {
        return mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.scene_log_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // the two kinds of detail (a failure, a delayed action) name their fields differently: read them by name
        Object json = JSON.toJSON(mList.get(position));
        // A conversion that does not yield an object, such as for a null entry, becomes an empty
        // object, so both lines show blank.
        JSONObject detail = json instanceof JSONObject ? (JSONObject) json : new JSONObject();
        // Key order sets priority: with aliasName empty and deviceName "Lamp", the row shows
        // "Lamp".
        holder.name.setText(first(detail, "aliasName", "deviceName", "name", "localizedName", "productKey"));
        holder.reason.setText(first(detail, "failedReason", "detail", "localizedResult", "result", "status"));
    }

    /**
     * Returns the value of the first key that reads as a non-empty string, or an empty string when
     * none does, so setText never receives null.
     */
    private static String first(JSONObject detail, String... keys) {
        for (String key : keys) {
            String value = detail.getString(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView reason;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.scene_log_detail_item_name_tv);
            reason = itemView.findViewById(R.id.scene_log_detail_item_reason_tv);
        }
    }
}
