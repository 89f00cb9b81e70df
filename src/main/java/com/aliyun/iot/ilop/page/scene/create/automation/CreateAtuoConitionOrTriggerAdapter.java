/*
 * Binds each row of an automation's condition list by letting the parent adapter bind it first and
 * then, for time and weather conditions, replacing the device-name and description texts. The
 * label is a fixed string resource and the description is built from the model's own fields. Rows
 * of any other TCA type, such as device properties, keep what the parent bound.
 */
package com.aliyun.iot.ilop.page.scene.create.automation;

import com.aliyun.iot.ilop.page.scene.create.scene.CreateSceneActionAdapter;
import com.aliyun.iot.ilop.page.scene.data.scene.AtmosphereHumidityAction;
import com.aliyun.iot.ilop.page.scene.data.scene.AtmosphereSunAction;
import com.aliyun.iot.ilop.page.scene.data.scene.AtmosphereTemperatureAction;
import com.aliyun.iot.ilop.page.scene.data.scene.TCA;
import com.aliyun.iot.ilop.page.scene.data.scene.TimeAction;
import com.aliyun.iot.ilop.page.scene.data.scene.TimePeriodAction;
import com.aliyun.iot.ilop.page.scene.utils.Util;
import com.aliyun.iot.ilop.scene.R;

import java.util.List;

/**
 * The conditions (or triggers) of an automation: a device's property as the device rows show it, a
 * point in time or a time of day with its days, and the weather at the home's place.
 */
public class CreateAtuoConitionOrTriggerAdapter extends CreateSceneActionAdapter {

    /**
     * The list goes to the parent and is read back as deviceActions when each row binds.
     */
    public CreateAtuoConitionOrTriggerAdapter(List<TCA> conditions) {
        super(conditions);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The parent binds first, so the branches below override what it set for these types
        // instead of being overridden by it.
        super.onBindViewHolder(holder, position);
        TCA model = deviceActions.get(position);
        if (model instanceof TimeAction) {
            holder.deviceNameTV.setText(R.string.scene_condition_time_point);
            // A time point and a time period both turn their cron into text through the same Util
            // helper.
            holder.conditionDescribeTV.setText(Util.timeCronToString(((TimeAction) model).cron));
        } else if (model instanceof TimePeriodAction) {
            holder.deviceNameTV.setText(R.string.scene_condition_time_period);
            holder.conditionDescribeTV.setText(Util.timeCronToString(((TimePeriodAction) model).cron));
        } else if (model instanceof AtmosphereSunAction) {
            holder.deviceNameTV.setText(R.string.scene_condition_sun);
            // Only a value exactly equal to "sunrise" shows as sunrise; any other value, null
            // included, shows as sunset, and calling equals on the literal keeps a null value from
            // throwing.
            holder.conditionDescribeTV.setText("sunrise".equals(((AtmosphereSunAction) model).value)
                    ? R.string.scene_condition_sunrise : R.string.scene_condition_sunset);
        } else if (model instanceof AtmosphereTemperatureAction) {
            AtmosphereTemperatureAction temperature = (AtmosphereTemperatureAction) model;
            holder.deviceNameTV.setText(R.string.scene_condition_temperature);
            // The description is the symbol's text, a space and the raw value, e.g. compareSymbol
            // ">" with value "30" gives the symbol's text followed by " 30".
            holder.conditionDescribeTV.setText(Util.compareSymbolToString(temperature.compareSymbol) + " " + temperature.value);
        } else if (model instanceof AtmosphereHumidityAction) {
            AtmosphereHumidityAction humidity = (AtmosphereHumidityAction) model;
            holder.deviceNameTV.setText(R.string.scene_condition_humidity);
            holder.conditionDescribeTV.setText(Util.compareSymbolToString(humidity.compareSymbol) + " " + humidity.value);
        }
    }
}
