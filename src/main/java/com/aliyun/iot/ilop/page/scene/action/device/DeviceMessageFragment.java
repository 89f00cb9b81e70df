/*
 * Has a single save button, which returns a new DeviceMessageAction carrying the device-notice uri
 * to the opening page through finishWithTca.
 */
package com.aliyun.iot.ilop.page.scene.action.device;

import android.view.View;

import com.aliyun.iot.ilop.page.scene.condition.SceneBaseTcaFragment;
import com.aliyun.iot.ilop.page.scene.data.scene.DeviceMessageAction;
import com.aliyun.iot.ilop.scene.R;

/**
 * The device notice an automation sends to the account: confirmed with its button.
 */
public class DeviceMessageFragment extends SceneBaseTcaFragment {

    @Override
    public int getLayoutId() {
        return R.layout.scene_fragment_device_message;
    }

    @Override
    public void initView(View rootView) {
        getTopBar().setTitle(R.string.scene_send_device_message);
        rootView.findViewById(R.id.scene_message_save).setOnClickListener(v -> {
            DeviceMessageAction action = new DeviceMessageAction();
            // Only the uri is set; every other field keeps DeviceMessageAction's defaults.
            action.setUri("action/device/notice");
            finishWithTca(action);
        });
    }
}
