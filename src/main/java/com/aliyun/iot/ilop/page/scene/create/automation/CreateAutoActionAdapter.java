/*
 * Binds each row of an automation's action list by letting the parent adapter bind it first and
 * then giving scene triggers, custom messages and device notices their own text. Other action
 * types keep the row as the parent bound it.
 */
package com.aliyun.iot.ilop.page.scene.create.automation;

import com.aliyun.iot.ilop.page.scene.create.scene.CreateSceneActionAdapter;
import com.aliyun.iot.ilop.page.scene.data.scene.DeviceMessageAction;
import com.aliyun.iot.ilop.page.scene.data.scene.SceneAction;
import com.aliyun.iot.ilop.page.scene.data.scene.SmsAction;
import com.aliyun.iot.ilop.page.scene.data.scene.TCA;
import com.aliyun.iot.ilop.scene.R;

import java.util.List;

/**
 * The actions of an automation: the rows of a scene's actions, and the actions only automations
 * have (run a scene, send a message, send a device notice).
 */
public class CreateAutoActionAdapter extends CreateSceneActionAdapter {

    public CreateAutoActionAdapter(List<TCA> deviceActions) {
        super(deviceActions);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TCA model = deviceActions.get(position);
        // Only a SceneAction whose uri is exactly "action/scene/trigger" changes here, and only
        // its description; other SceneActions keep the parent's row unchanged.
        if (model instanceof SceneAction && "action/scene/trigger".equals(model.getUri())) {
            holder.conditionDescribeTV.setText(R.string.scene_list_scene_execute);
        } else if (model instanceof SmsAction) {
            holder.deviceNameTV.setText(R.string.scene_send_custom_message);
            holder.conditionDescribeTV.setText(((SmsAction) model).message);
        } else if (model instanceof DeviceMessageAction) {
            holder.deviceNameTV.setText(R.string.scene_send_device_message);
            // Set to empty so a device notice shows no description, including any text the parent
            // put there.
            holder.conditionDescribeTV.setText("");
        }
    }
}
