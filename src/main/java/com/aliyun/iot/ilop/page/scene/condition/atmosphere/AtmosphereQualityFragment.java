/*
 * Builds a weather condition from the type given in the arguments. For the sun, the two rows
 * finish the flow at once with a "==" condition on "sunrise" or "sunset", and the value box and
 * save button are hidden. For temperature or humidity, the two rows pick ">" or "<" into
 * compareSymbol, and a TCA being edited preloads the symbol and value. save() then checks that the
 * value is a number before returning a temperature or humidity action through finishWithTca.
 */
package com.aliyun.iot.ilop.page.scene.condition.atmosphere;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.scene.condition.SceneBaseTcaFragment;
import com.aliyun.iot.ilop.page.scene.data.scene.AtmosphereHumidityAction;
import com.aliyun.iot.ilop.page.scene.data.scene.AtmosphereSunAction;
import com.aliyun.iot.ilop.page.scene.data.scene.AtmosphereTemperatureAction;
import com.aliyun.iot.ilop.page.scene.data.scene.TCA;
import com.aliyun.iot.ilop.page.scene.utils.Util;
import com.aliyun.iot.ilop.scene.R;

/**
 * The weather at the home's place as an automation's condition (atmosphereType 0 sunrise or sunset,
 * 1 temperature, 2 humidity): sunrise or sunset is chosen from two rows; a temperature or humidity is
 * greater or less than the value entered.
 */
public class AtmosphereQualityFragment extends SceneBaseTcaFragment {
    public int atmosphereType;
    public TextView firstView;
    public TextView secondView;
    public EditText valueEditText;
    /**
     * Starts at ">", so a new condition shows the greater-than row selected.
     */
    public String compareSymbol = ">";

    @Override
    public int getLayoutId() {
        return R.layout.scene_fragment_atmosphere;
    }

    @Override
    public void initView(View rootView) {
        // Defaults to 0 when the key is missing, so the page then shows the sunrise and sunset
        // rows.
        atmosphereType = getOrCreateArguments().getInt("atmosphereType", 0);
        firstView = rootView.findViewById(R.id.scene_atmosphere_first);
        secondView = rootView.findViewById(R.id.scene_atmosphere_second);
        valueEditText = rootView.findViewById(R.id.scene_atmosphere_value);
        View save = rootView.findViewById(R.id.scene_atmosphere_save);
        if (atmosphereType == 0) {
            getTopBar().setTitle(R.string.scene_condition_sun);
            firstView.setText(R.string.scene_condition_sunrise);
            secondView.setText(R.string.scene_condition_sunset);
            valueEditText.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
            firstView.setOnClickListener(v -> finishWithTca(sun("sunrise")));
            secondView.setOnClickListener(v -> finishWithTca(sun("sunset")));
            // Returns early so the comparison setup below is skipped for the sun.
            return;
        }
        // Any type other than 1 is treated as humidity, both here and in save(); for example, type
        // 2 gives the humidity title and action.
        getTopBar().setTitle(atmosphereType == 1 ? R.string.scene_condition_temperature : R.string.scene_condition_humidity);
        firstView.setText(Util.compareSymbolToString(">"));
        secondView.setText(Util.compareSymbolToString("<"));
        firstView.setOnClickListener(v -> selectCompare(">"));
        secondView.setOnClickListener(v -> selectCompare("<"));
        // Only an edited TCA of the matching kind is read. A humidity condition opened on the
        // temperature page yields null, and the defaults stay.
        TCA edited = getTransferredTcaData(atmosphereType == 1 ? AtmosphereTemperatureAction.class : AtmosphereHumidityAction.class);
        if (edited instanceof AtmosphereTemperatureAction) {
            compareSymbol = ((AtmosphereTemperatureAction) edited).compareSymbol;
            valueEditText.setText(((AtmosphereTemperatureAction) edited).value);
        } else if (edited instanceof AtmosphereHumidityAction) {
            compareSymbol = ((AtmosphereHumidityAction) edited).compareSymbol;
            valueEditText.setText(((AtmosphereHumidityAction) edited).value);
        }
        // Called after the preload, so the selected row matches compareSymbol, whether it is the
        // default or the edited one.
        selectCompare(compareSymbol);
        save.setOnClickListener(v -> save());
    }

    /**
     * Keeps compareSymbol and the two rows' selection in step. A symbol other than ">" or "<"
     * leaves neither row selected but is still stored and saved.
     */
    public void selectCompare(String symbol) {
        compareSymbol = symbol;
        firstView.setSelected(">".equals(symbol));
        secondView.setSelected("<".equals(symbol));
    }

    /** A value that is no number is refused. */
    public void save() {
        String text = valueEditText.getText().toString().trim();
        // Text that is empty, or that Util.isDoubleOrFloat rejects, gets the same toast, and the
        // flow stays open.
        if (TextUtils.isEmpty(text) || !Util.isDoubleOrFloat(text)) {
            showToast(getString(R.string.scene_input_cannot_be_empty));
            return;
        }
        if (atmosphereType == 1) {
            AtmosphereTemperatureAction action = new AtmosphereTemperatureAction();
            action.setUri("condition/weather/temperature");
            action.compareSymbol = compareSymbol;
            // The value is stored as the trimmed text, not converted to a number.
            action.value = text;
            finishWithTca(action);
        } else {
            AtmosphereHumidityAction action = new AtmosphereHumidityAction();
            action.setUri("condition/weather/humidity");
            action.compareSymbol = compareSymbol;
            action.value = text;
            finishWithTca(action);
        }
    }

    /**
     * A sun condition always compares with "==" against the given value, "sunrise" or "sunset".
     */
    private static AtmosphereSunAction sun(String value) {
        AtmosphereSunAction action = new AtmosphereSunAction();
        action.setUri("condition/weather/sun");
        action.compareSymbol = "==";
        action.value = value;
        return action;
    }
}
