/*
 * Shows one device service (a task) or one device event (a condition) by name, lists a service's
 * input names one per line, and returns a DevicePropertyAction on OK. doSomeDefaultSetting reads
 * the device, service and event from the arguments before initView uses them. initView wires OK to
 * buildAction. buildAction reuses the action passed in for editing or builds a new one, then
 * writes the service's or event's identifier and name onto it.
 */
package com.aliyun.iot.ilop.page.scene.condition.device;

import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.scene.condition.SceneBaseTcaFragment;
import com.aliyun.iot.ilop.page.scene.data.scene.DeviceEventAction;
import com.aliyun.iot.ilop.page.scene.data.scene.DevicePropertyAction;
import com.aliyun.iot.ilop.page.scene.data.scene.DeviceServiceAction;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.modules.api.intelligence.response.DeviceSnippet;
import com.aliyun.iot.modules.api.intelligence.response.DeviceTslResponse;

import java.util.HashMap;

/**
 * A device service as a task ("device_attribute", or the DeviceServiceAction being edited) or a
 * device event as a condition ("device_event_attribute"): the page names it and its inputs, and OK
 * takes it.
 */
public class SelectPropertyChildFragment extends SceneBaseTcaFragment {
    public DeviceSnippet device;
    public DeviceTslResponse.Attribute service;
    public DeviceTslResponse.EventAttribute event;
    public TextView nameTextView;
    public TextView inputsTextView;

    @Override
    public void doSomeDefaultSetting() {
        super.doSomeDefaultSetting();
        // Each of these three may be absent from the arguments and so be null; the code below
        // checks each before use.
        device = getOrCreateArguments().getParcelable(DEVICE_KEY);
        service = getOrCreateArguments().getParcelable("device_attribute");
        event = getOrCreateArguments().getParcelable("device_event_attribute");
    }

    @Override
    public int getLayoutId() {
        return R.layout.scene_fragment_select_property_child;
    }

    @Override
    public void initView(View rootView) {
        nameTextView = rootView.findViewById(R.id.scene_property_child_name);
        inputsTextView = rootView.findViewById(R.id.scene_property_child_inputs);
        DevicePropertyAction edited = (DevicePropertyAction) getTransferredTcaData(DevicePropertyAction.class);
        // The title comes from the first that is present: the service, then the event, then the
        // edited action's identifier name, else "".
        String name = service != null ? service.getName() : event != null ? event.getName() : edited != null ? edited.getIdentifierName() : "";
        getTopBar().setTitle(name);
        nameTextView.setText(name);
        StringBuilder inputs = new StringBuilder();
        if (service != null) {
            for (DeviceTslResponse.Property input : service.getProperties()) {
                inputs.append(input.getName()).append('\n');
            }
        }
        // trim drops the newline after the last input, so "a\nb\n" shows as "a\nb"; with no
        // service the text is empty.
        inputsTextView.setText(inputs.toString().trim());
        rootView.findViewById(R.id.scene_property_child_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithTca(buildAction());
            }
        });
    }

    public DevicePropertyAction buildAction() {
        // An edited action keeps its type and device fields; only the identifier fields below are
        // rewritten on it.
        DevicePropertyAction action = (DevicePropertyAction) getTransferredTcaData(DevicePropertyAction.class);
        if (action == null) {
            // The event decides the type of a new action: with an event present it is a
            // DeviceEventAction with propertyType 3, otherwise a DeviceServiceAction with empty
            // params and the invokeService uri.
            if (event != null) {
                action = new DeviceEventAction();
                action.setPropertyType(3);
            } else {
                action = new DeviceServiceAction();
                ((DeviceServiceAction) action).setParams(new HashMap<String, Object>());
                action.setUri("action/device/invokeService");
            }
            // With no device, a new action carries no device fields.
            if (device != null) {
                action.setIotId(device.getIotId());
                action.setProductKey(device.getProductKey());
                action.setDeviceName(device.getDeviceName());
                action.setNickName(device.getNickName());
                action.setImageUrl(device.getImage());
            }
        }
        // The service is checked before the event, so when both are present the service's
        // identifier and name are the ones written.
        if (service != null) {
            action.setIdentifier(service.getIdentifier());
            action.setIdentifierName(service.getName());
        } else if (event != null) {
            action.setIdentifier(event.getIdentifier());
            // The event's identifier serves as both the identifier and the event code.
            action.setEventCode(event.getIdentifier());
            action.setIdentifierName(event.getName());
        }
        return action;
    }
}
