/*
 * Displays the scene's task (TCA) list in a RecyclerView, with one row per task.
 * DevicePropertyAction and DeviceMessageAction rows use view type 1 and the device row layout, and
 * every other task uses the scene row layout. The inner ViewHolder fills icon, name and a
 * description by task type and dims rows whose status is "0" or "2". Clicks and long clicks are
 * passed on by position to listeners set through the two setters.
 */
package com.aliyun.iot.ilop.page.scene.create.scene;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.scene.data.scene.DeviceMessageAction;
import com.aliyun.iot.ilop.page.scene.data.scene.DevicePropertyAction;
import com.aliyun.iot.ilop.page.scene.data.scene.DeviceServiceAction;
import com.aliyun.iot.ilop.page.scene.data.scene.SceneAction;
import com.aliyun.iot.ilop.page.scene.data.scene.TCA;
import com.aliyun.iot.ilop.page.scene.utils.Util;
import com.aliyun.iot.ilop.page.scene.widget.SceneRecyclerViewItemClickListener;
import com.aliyun.iot.ilop.page.scene.widget.SceneRecyclerViewItemLongClickListener;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.utils.SceneIconLoadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class CreateSceneActionAdapter extends RecyclerView.Adapter<CreateSceneActionAdapter.ViewHolder> {

    /**
     * Held by reference from the constructor and never copied, so the owner must call a notify
     * method after changing it; a null list fails in getItemCount.
     */
    public List<TCA> deviceActions;
    public SceneRecyclerViewItemClickListener recyclerViewItemClickListener;
    public SceneRecyclerViewItemLongClickListener recyclerViewItemLongClickListener;

    public CreateSceneActionAdapter(List<TCA> deviceActions) {
        this.deviceActions = deviceActions;

    }

    @Override
    public int getItemCount() {
        return deviceActions.size();
    }

    @Override
    public int getItemViewType(int pos) {

        if (deviceActions.get(pos) instanceof DevicePropertyAction) {
            return 1;
        } else if (deviceActions.get(pos) instanceof DeviceMessageAction) {
            return 1;
        }

        return 2;

    }

    public void setRecyclerViewItemClickListener(SceneRecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    public void setRecyclerViewItemLongClickListener(SceneRecyclerViewItemLongClickListener recyclerViewItemLongClickListener) {
        this.recyclerViewItemLongClickListener = recyclerViewItemLongClickListener;
    }


    /**
     * view 与数据相绑定
     *
     * @param holder   ViewHolder对象
     * @param position 绑定数据的position
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    /**
     * 创建对应的ViewHolder对象
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts are wrapped in the same ViewHolder, which looks up the same four view ids
        // in either one.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_recyle_item_tca_data_layout, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_recyle_item_tca_scene_data_layout, parent, false);
            return new ViewHolder(view);
        }

    }

    /**
     * Non-static, so binding reads the adapter's current deviceActions and listener fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View tcaRootView;
        public ImageView deviceIconIV;//设备图标或者场景图标
        public TextView deviceNameTV;//设备名称或者场景名称
        public TextView conditionDescribeTV;//条件描述

        public ViewHolder(View itemView) {
            super(itemView);
            tcaRootView = itemView.findViewById(R.id.tcaRootView);
            deviceIconIV = itemView.findViewById(R.id.deviceIconIV);
            deviceNameTV = itemView.findViewById(R.id.deviceNameTV);
            conditionDescribeTV = itemView.findViewById(R.id.conditionDescribeTV);
        }

        public void onBindViewHolder(final int position) {

            TCA model = deviceActions.get(position);

            // Stays "1" for a task of a type not handled below, so such a row is drawn fully
            // opaque and clickable.
            String status = "1";//0 服务下线   1 正常  2 禁用
            if (model instanceof DeviceServiceAction) {
                DeviceServiceAction deviceServiceAction = (DeviceServiceAction) model;

                // One default device icon serves as both placeholder and error image while Glide
                // loads the URL.
                RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.component_device_icon_default).error(R.drawable.component_device_icon_default);
                Glide.with(itemView.getContext()).load(deviceServiceAction.getImageUrl()).apply(requestOptions).into(deviceIconIV);

                // An empty nickname falls back to the device name; the property branch below does
                // the same.
                if (!TextUtils.isEmpty(deviceServiceAction.getNickName())) {
                    deviceNameTV.setText(deviceServiceAction.getNickName());
                } else {
                    deviceNameTV.setText(deviceServiceAction.getDeviceName());
                }

                conditionDescribeTV.setText(deviceServiceAction.getIdentifierName());
                status = deviceServiceAction.getStatus();
            } else if (model instanceof DevicePropertyAction) {
                DevicePropertyAction propertyAction = (DevicePropertyAction) model;

                RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.component_device_icon_default).error(R.drawable.component_device_icon_default);
                Glide.with(itemView.getContext()).load(propertyAction.getImageUrl()).apply(requestOptions).into(deviceIconIV);

                if (!TextUtils.isEmpty(propertyAction.getNickName())) {
                    deviceNameTV.setText(propertyAction.getNickName());
                } else {
                    deviceNameTV.setText(propertyAction.getDeviceName());
                }
                // Description example with identifier "Temp" and value "5": no symbol shows "Temp
                // - " plus the value description. With "==" and a non-empty description it also
                // shows the description; with "==" and an empty one it shows "Temp - 5". Any other
                // symbol shows "Temp", the text from Util.compareSymbolToString, then " - 5".
                if (!TextUtils.isEmpty(propertyAction.getIdentifierName())) {
                    if (TextUtils.isEmpty(propertyAction.getCompareSymbol())) {
                        //没有比较条件
                        conditionDescribeTV.setText(propertyAction.getIdentifierName() + " - " + propertyAction.getValueDescription());
                    } else {
                        if (!TextUtils.isEmpty(propertyAction.getValueDescription()) &&
                                "==".equals(propertyAction.getCompareSymbol())) {
                            //使用 描述文案显示
                            conditionDescribeTV.setText(propertyAction.getIdentifierName() + " - " + propertyAction.getValueDescription());
                        } else {
                            if ("==".equals(propertyAction.getCompareSymbol())) {
                                conditionDescribeTV.setText(propertyAction.getIdentifierName() + " - " + propertyAction.getValue());
                            } else {
                                String compareString = Util.compareSymbolToString(propertyAction.getCompareSymbol());

                                conditionDescribeTV.setText(propertyAction.getIdentifierName() + " " + compareString + " - " + propertyAction.getValue());
                            }

                        }


                    }
                } else {
                    // Cleared explicitly because RecyclerView reuses holders, and a reused one
                    // would otherwise keep the text of an earlier row.
                    conditionDescribeTV.setText("");
                }
                status = propertyAction.getStatus();
            } else if (model instanceof SceneAction) {
                SceneAction sceneAction = (SceneAction) model;

                // Scene rows get their icon from the scene's icon and color through
                // SceneIconLoadUtils, not from Glide.
                SceneIconLoadUtils.loadSceneIcon(itemView.getContext(), deviceIconIV, sceneAction.getIcon(), sceneAction.getColor());

                deviceNameTV.setText(sceneAction.getName());
                // A switch type of 1 shows the "open" string; any other value shows the "close"
                // string.
                conditionDescribeTV.setText(sceneAction.getSwtichType() == 1 ?
                        AApplication.getInstance().getString(R.string.device_open_status) :
                        AApplication.getInstance().getString(R.string.device_close_status));
                status = sceneAction.getStatus();
            }

            // Status "0" or "2" draws the row at half opacity and clears any click listener. A
            // status that matches no branch keeps the default "1" and stays clickable.
            if ("2".equals(status) || "0".equals(status)) {
                itemView.setAlpha(0.5f);
                // Clearing the listener matters because a reused holder may still carry the click
                // listener from an enabled row.
                tcaRootView.setOnClickListener(null);
            } else {
                itemView.setAlpha(1.0f);

                // The listener keeps the position passed at bind time, so it is correct only until
                // the list changes and the row is rebound.
                tcaRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (recyclerViewItemClickListener != null)
                            recyclerViewItemClickListener.onItemClick(position);
                    }
                });

            }

            // Set for every status, so dimmed rows still accept long clicks; with no listener it
            // returns false and the event is not consumed.
            tcaRootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (recyclerViewItemLongClickListener != null)
                        return recyclerViewItemLongClickListener.onItemLongClick(position);
                    return false;
                }
            });
        }
    }


}
