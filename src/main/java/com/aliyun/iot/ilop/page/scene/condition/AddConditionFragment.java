/*
 * Opens the page that defines each kind of condition. Each row pushes that page on the activity's
 * SceneFragmentManager with this page's arguments, so keys such as FLOW_TYPE_KEY, or a TCA being
 * edited, reach the next page. The three weather rows share one page and are told apart by
 * atmosphereType.
 */
package com.aliyun.iot.ilop.page.scene.condition;

import android.os.Bundle;
import android.view.View;

import com.aliyun.iot.ilop.page.scene.condition.atmosphere.AtmosphereQualityFragment;
import com.aliyun.iot.ilop.page.scene.condition.device.ChooseDeviceFragment;
import com.aliyun.iot.ilop.page.scene.condition.time.SetTimePeriodFragment;
import com.aliyun.iot.ilop.page.scene.condition.time.SetTimePointFragment;
import com.aliyun.iot.ilop.scene.R;

/**
 * The first page of adding a condition to an automation: what the condition is about, a device's
 * property, a point in time, a time of day, or the weather (sunrise or sunset, temperature,
 * humidity: atmosphereType 0, 1, 2).
 */
public class AddConditionFragment extends SceneBaseTcaFragment {

    @Override
    public int getLayoutId() {
        return R.layout.scene_fragment_add_condition;
    }

    @Override
    public void initView(View rootView) {
        getTopBar().setTitle(R.string.scene_create_choice_tca_name);
        rootView.findViewById(R.id.scene_add_condition_device).setOnClickListener(v ->
                getAFManager().addFragment(ChooseDeviceFragment.class, getOrCreateArguments()));
        rootView.findViewById(R.id.scene_add_condition_time_point).setOnClickListener(v ->
                getAFManager().addFragment(SetTimePointFragment.class, getOrCreateArguments()));
        rootView.findViewById(R.id.scene_add_condition_time_period).setOnClickListener(v ->
                getAFManager().addFragment(SetTimePeriodFragment.class, getOrCreateArguments()));
        // The array's index is the atmosphereType: 0 for the sun row, 1 for temperature, 2 for
        // humidity, which AtmosphereQualityFragment reads back.
        int[] atmosphereRows = {R.id.scene_add_condition_sun, R.id.scene_add_condition_temperature, R.id.scene_add_condition_humidity};
        for (int i = 0; i < atmosphereRows.length; i++) {
            // A final copy of the index, since the lambda cannot capture the changing loop
            // variable i.
            final int atmosphereType = i;
            rootView.findViewById(atmosphereRows[i]).setOnClickListener(v -> {
                // A copy, so the atmosphereType added for one row does not stay in this page's own
                // arguments.
                Bundle bundle = new Bundle(getOrCreateArguments());
                bundle.putInt("atmosphereType", atmosphereType);
                getAFManager().addFragment(AtmosphereQualityFragment.class, bundle);
            });
        }
    }
}
