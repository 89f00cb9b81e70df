/*
 * Lists permission entries, each showing its title, its subtitle and whether the permission is
 * granted, checked anew on every bind. Tapping a row opens the system screen named by the entry's
 * action. The application-details action is aimed at this app's own package and started through
 * AppUtils. Any other action is started as a plain intent. Launch exceptions are caught and
 * printed, so a failed launch leaves the list as it was.
 */
package com.aliyun.iot.ilop.page.mine.setting.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.setting.bean.MineSettingPermissionItem;
import com.aliyun.iot.utils.AppUtils;
import com.aliyun.iot.utils.LocationUtil;

import java.util.List;

public class MineSettingPermissionAdapter extends RecyclerView.Adapter<MineSettingPermissionAdapter.ViewHolder> {
    public List<MineSettingPermissionItem> mList;
    public Context mContext;


    public MineSettingPermissionAdapter(Context context, List<MineSettingPermissionItem> datas) {
        mContext = context;
        mList = datas;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Unlike a constructor call, swapping the list here sends no change notification, so the
     * caller must notify before rows redraw.
     */
    public void setList(List<MineSettingPermissionItem> datas) {
        mList = datas;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MineSettingPermissionItem model = mList.get(position);
        // Checking at bind time means every rebind shows the current grant state rather than a
        // cached one.
        boolean success = LocationUtil.checkPermission(mContext, model.getPermission());
        holder.showSuccess(success);
        holder.mTitle.setText(model.getTitle());
        holder.mSubTitle.setText(model.getSubTitle());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_add_widget_item_setting, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        // Attached once per created holder; the item is looked up by the holder's current adapter
        // position at tap time, so it follows recycling.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineSettingPermissionItem model = mList.get(viewHolder.getAdapterPosition());
                String action = model.getAction();
                // The details-settings screen needs a package URI to know which app to show, so
                // one is built from this app's package name; other actions carry no data.
                if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(model.getAction())) {
                    Intent intent = new Intent(action);
                    Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                    intent.setData(uri);
                    // Any exception from the launch is printed, and the tap then does nothing
                    // further.
                    try {
                        AppUtils.startSystemAction(intent, mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // startActivity throws when no activity handles the action; catching it keeps
                    // the tap from crashing the app.
                    try {
                        mContext.startActivity(new Intent(action));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return viewHolder;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public TextView mSubTitle;
        public final View mSuccessContainer;
        public final TextView mFailedView;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title_permissions);
            mSubTitle = itemView.findViewById(R.id.sub_permissions);
            mSuccessContainer = itemView.findViewById(R.id.success_container);
            mFailedView = itemView.findViewById(R.id.fail);
        }

        /**
         * Exactly one of the two views is visible, and GONE removes the hidden one from the
         * layout.
         */
        public void showSuccess(boolean success) {
            if (success) {
                mSuccessContainer.setVisibility(View.VISIBLE);
                mFailedView.setVisibility(View.GONE);
            } else {
                mSuccessContainer.setVisibility(View.GONE);
                mFailedView.setVisibility(View.VISIBLE);
            }
        }
    }

}
