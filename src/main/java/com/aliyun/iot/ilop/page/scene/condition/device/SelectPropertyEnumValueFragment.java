/*
 * Lists each entry of an enum or bool property's specs as a row and marks the row whose key equals
 * the edited action's value. Tapping a row builds a DevicePropertyAction comparing the property
 * with that key. The static bindDelayViews is also used by the number page. It looks up the delay
 * views on the fragment and, when the fragment has a delay, sets them up and loads the edited
 * action's delay.
 */
package com.aliyun.iot.ilop.page.scene.condition.device;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.scene.data.scene.DevicePropertyAction;
import com.aliyun.iot.ilop.scene.R;

import java.util.Map;

/**
 * The value of an enum or bool property: one row per value of its specs ({"0":"Off","1":"On"});
 * the row chosen becomes the task or condition "property == value".
 */
public class SelectPropertyEnumValueFragment extends SelectPropertyValueFragment {
    public LinearLayout valueListLayout;

    @Override
    public int getLayoutId() {
        return R.layout.scene_fragment_property_enum_value;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        getTopBar().setTitle(mProperty.getName());
        valueListLayout = view.findViewById(R.id.scene_property_value_list);
        DevicePropertyAction edited = (DevicePropertyAction) getTransferredTcaData(DevicePropertyAction.class);
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        // Rows follow the specs map's iteration order; each key is the stored value and each map
        // value is the label shown.
        for (final Map.Entry<String, Object> value : mProperty.getDataType().getSpecs().entrySet()) {
            TextView row = (TextView) inflater.inflate(R.layout.scene_property_value_item, valueListLayout, false);
            row.setText(String.valueOf(value.getValue()));
            // The key is matched against the edited value as a string, so key "1" marks the row
            // when the action's value is "1".
            row.setSelected(edited != null && value.getKey().equals(edited.getValue()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(value.getKey(), String.valueOf(value.getValue()));
                }
            });
            valueListLayout.addView(row);
        }
        bindDelayViews(this, view, edited);
    }

    public void choose(String value, String description) {
        DevicePropertyAction action = generateBaseDeviceAction();
        // Only a task (flowType 2) that is not an event (propertyType 3) gets the setProperty uri;
        // otherwise the uri from generateBaseDeviceAction stays.
        if (flowType == 2 && action.getPropertyType() != 3) {
            action.setUri("action/device/setProperty");
        }
        action.setPropertyName(mProperty.getIdentifier());
        // An enum or bool value is only ever compared by equality.
        action.setCompareSymbol("==");
        action.setValue(value);
        action.setValueDescription(description);
        // The delay is written onto the action before it is handed back.
        delayedTimeBuild(action);
        finishWithTca(action);
    }

    /** The delay block (automation tasks only): shown, and set to the delay of the task being edited. */
    public static void bindDelayViews(final SelectPropertyValueFragment fragment, View view, DevicePropertyAction edited) {
        // The views are looked up before the hasDelay check, so these fields are assigned whatever
        // hasDelay returns.
        fragment.delayRootView = view.findViewById(R.id.scene_delay_root);
        fragment.delayedHourWheel = view.findViewById(R.id.scene_delay_hour);
        fragment.delayedMinuteWheel = view.findViewById(R.id.scene_delay_minute);
        fragment.delayedSwitch = view.findViewById(R.id.scene_delay_switch);
        fragment.delayEnableView = view.findViewById(R.id.scene_delay_enable);
        if (!fragment.hasDelay()) {
            return;
        }
        fragment.initDelayedView();
        // The switch state is applied once as off before the listener is attached; later toggles
        // go through the listener.
        fragment.delayedSwitchChange(false);
        fragment.delayedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fragment.delayedSwitchChange(isChecked);
            }
        });
        if (edited != null) {
            // The edited action's delay is loaded last, after the wheels and switch are set up.
            fragment.initDelayData(edited.getDelayedExecutionSeconds());
        }
    }
}
