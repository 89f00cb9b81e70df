/*
 * Takes a typed number for an int, float or double property and shows the min ~ max range and unit
 * from its specs. In condition flow (flowType 1) it also offers ==, > and < buttons. initView
 * restores the value and comparison from the action being edited. save parses and range-checks the
 * text, then builds a DevicePropertyAction with the text as value and the text plus unit as its
 * description.
 */
package com.aliyun.iot.ilop.page.scene.condition.device;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.scene.data.scene.DevicePropertyAction;
import com.aliyun.iot.ilop.scene.R;

import java.util.Map;

/**
 * The value of an int, float or double property, within its specs' min and max. A condition also
 * chooses how the property compares with it (==, >, <); a task sets the property to it.
 */
public class SelectPropertyNumberValueFragment extends SelectPropertyValueFragment {
    public EditText valueEditText;
    public TextView rangeTextView;
    /**
     * Index-aligned with COMPARE_SYMBOLS: the button at index i stands for symbol i.
     */
    public TextView[] compareViews;
    /**
     * Defaults to "==", so a new condition compares by equality.
     */
    public String compareSymbol = "==";
    public static final String[] COMPARE_SYMBOLS = {"==", ">", "<"};

    @Override
    public int getLayoutId() {
        return R.layout.scene_fragment_property_number_value;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        getTopBar().setTitle(mProperty.getName());
        valueEditText = view.findViewById(R.id.scene_property_number_input);
        rangeTextView = view.findViewById(R.id.scene_property_number_range);
        compareViews = new TextView[]{view.findViewById(R.id.scene_property_compare_equal),
                view.findViewById(R.id.scene_property_compare_greater), view.findViewById(R.id.scene_property_compare_less)};
        Map<String, Object> specs = mProperty.getDataType().getSpecs();
        // With specs min 0, max 100 and unit "%" this reads "0 ~ 100 %"; with no unit the trailing
        // part is left off.
        rangeTextView.setText(specs.get("min") + " ~ " + specs.get("max") + (specs.get("unit") == null ? "" : " " + specs.get("unit")));
        DevicePropertyAction edited = (DevicePropertyAction) getTransferredTcaData(DevicePropertyAction.class);
        if (edited != null) {
            valueEditText.setText(edited.getValue());
            // An edited action with an empty symbol keeps the default "==".
            if (!TextUtils.isEmpty(edited.getCompareSymbol())) {
                compareSymbol = edited.getCompareSymbol();
            }
        }
        for (int i = 0; i < compareViews.length; i++) {
            final String symbol = COMPARE_SYMBOLS[i];
            // The comparison buttons only show for conditions (flowType 1).
            compareViews[i].setVisibility(flowType == 1 ? View.VISIBLE : View.GONE);
            compareViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCompare(symbol);
                }
            });
        }
        // Marks the starting symbol, either the default or the edited one.
        selectCompare(compareSymbol);
        view.findViewById(R.id.scene_property_value_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        SelectPropertyEnumValueFragment.bindDelayViews(this, view, edited);
    }

    public void selectCompare(String symbol) {
        compareSymbol = symbol;
        for (int i = 0; i < compareViews.length; i++) {
            // A symbol that is not in COMPARE_SYMBOLS leaves no button selected.
            compareViews[i].setSelected(COMPARE_SYMBOLS[i].equals(symbol));
        }
    }

    /** A value that is no number or lies outside min..max is refused. */
    public void save() {
        String text = valueEditText.getText().toString().trim();
        Map<String, Object> specs = mProperty.getDataType().getSpecs();
        double value;
        try {
            // Empty text also fails to parse, which is why this case shows the cannot-be-empty
            // message.
            value = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            showToast(getString(R.string.scene_input_cannot_be_empty));
            return;
        }
        // With min 0 and max 100, "150" fails the max check and the toast repeats the range text
        // "0 ~ 100".
        if (outOfRange(value, specs.get("min"), true) || outOfRange(value, specs.get("max"), false)) {
            showToast(rangeTextView.getText().toString());
            return;
        }
        DevicePropertyAction action = generateBaseDeviceAction();
        if (flowType == 2) {
            action.setUri("action/device/setProperty");
        }
        action.setPropertyName(mProperty.getIdentifier());
        // A task always sets the property, so its symbol is fixed at "==".
        action.setCompareSymbol(flowType == 1 ? compareSymbol : "==");
        // The trimmed text is stored rather than the parsed double, so "25.0" stays "25.0".
        action.setValue(text);
        action.setValueDescription(specs.get("unit") == null ? text : text + " " + specs.get("unit"));
        delayedTimeBuild(action);
        finishWithTca(action);
    }

    private static boolean outOfRange(double value, Object bound, boolean isMin) {
        // A missing or unparsable bound sets no limit on that side.
        if (bound == null) {
            return false;
        }
        try {
            double limit = Double.parseDouble(String.valueOf(bound));
            return isMin ? value < limit : value > limit;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
