/*
 * Shows the abilities of the device in the arguments and opens the page that sets the one tapped.
 * The ability list and its TSL come from the hosting SceneBaseCreateActivity when it already holds
 * them for this device and flow type. Otherwise they come from the cloud and are then stored in
 * the activity, so reopening the page for the same device skips the request. Each ability becomes
 * a row in abilityListLayout. A tap matches the row's identifier against the TSL's properties,
 * services and events, in that order, and pushes the matching page with property_type 1, 2 or 3.
 */
package com.aliyun.iot.ilop.page.scene.condition.device;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.data.callback.IIntelligenceCallback;
import com.aliyun.iot.data.source.IntelligenceRepository;
import com.aliyun.iot.ilop.page.scene.condition.SceneBaseTcaFragment;
import com.aliyun.iot.ilop.page.scene.create.SceneBaseCreateActivity;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.modules.api.intelligence.response.DeviceSnippet;
import com.aliyun.iot.modules.api.intelligence.response.DeviceTslResponse;
import com.aliyun.iot.modules.api.intelligence.response.ThingAbilityResponse;
import com.aliyun.iot.modules.api.intelligence.response.ThingAbilityWithTslResponse;

/**
 * What of a device (DEVICE_KEY) a task or condition uses: its properties (type 1), services (2) and,
 * for a condition, events (3), read from the cloud once per activity. A property goes on to its
 * value, a service or event to its details.
 */
public class SelectDevicePropertyFragment extends SceneBaseTcaFragment {
    public DeviceSnippet device;
    public int flowType;
    public LinearLayout abilityListLayout;

    /**
     * Runs from onCreate before the view is built, so device and flowType are already set when
     * initView uses them.
     */
    @Override
    public void doSomeDefaultSetting() {
        super.doSomeDefaultSetting();
        device = getOrCreateArguments().getParcelable(DEVICE_KEY);
        flowType = getOrCreateArguments().getInt("FLOW_TYPE_KEY", 2);
    }

    @Override
    public int getLayoutId() {
        return R.layout.scene_fragment_select_device_property;
    }

    @Override
    public void initView(View rootView) {
        // The title is the nickname when it is not empty, else the device name, and empty when
        // there is no device.
        getTopBar().setTitle(device == null ? "" : device.getNickName() != null && !device.getNickName().isEmpty() ? device.getNickName() : device.getDeviceName());
        abilityListLayout = rootView.findViewById(R.id.scene_device_ability_list);
        // Without a device nothing is loaded, and the list stays empty.
        if (device == null) {
            return;
        }
        Activity activity = getActivity();
        // Looked up by the device's iotId together with flowType, the same pair the response is
        // stored under below.
        ThingAbilityWithTslResponse cached = activity instanceof SceneBaseCreateActivity
                ? ((SceneBaseCreateActivity) activity).findThingAbilityWithTsl(device.getIotId(), flowType) : null;
        if (cached != null) {
            showAbilities(cached);
            return;
        }
        showLoading();
        IntelligenceRepository.getInstance().getSceneThingAbilityWithTSL(device.getIotId(), flowType, new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                // The loading indicator is dismissed on both success and failure, before any other
                // check.
                dismissLoading();
                if (!isAdded() || !(responseModel.data instanceof ThingAbilityWithTslResponse)) {
                    return;
                }
                ThingAbilityWithTslResponse response = (ThingAbilityWithTslResponse) responseModel.data;
                // Stores the response in the activity, so a later visit for the same device and
                // flow type finds it through findThingAbilityWithTsl.
                if (getActivity() instanceof SceneBaseCreateActivity) {
                    ((SceneBaseCreateActivity) getActivity()).addThingAbilityWithTsl(device.getIotId(), flowType, response);
                }
                showAbilities(response);
            }

            @Override
            public void onFail(Exception e) {
                dismissLoading();
                if (isAdded()) {
                    showToast(e.getMessage());
                }
            }
        });
    }

    public void showAbilities(final ThingAbilityWithTslResponse response) {
        // Cleared first, so showing a response again does not duplicate rows.
        abilityListLayout.removeAllViews();
        if (response.getThingAbilities() == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(abilityListLayout.getContext());
        for (final ThingAbilityResponse ability : response.getThingAbilities()) {
            TextView row = (TextView) inflater.inflate(R.layout.scene_property_value_item, abilityListLayout, false);
            // The row's label is the ability's name, or its identifier when the name is null.
            row.setText(ability.name != null ? ability.name : ability.identifier);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every row passes the same TSL from the response, which is searched at tap
                    // time.
                    chooseAbility(ability, response.getDeviceTslResponse());
                }
            });
            abilityListLayout.addView(row);
        }
    }

    /** The ability is looked up in the TSL: a property, else a service, else (conditions only) an event. */
    public void chooseAbility(ThingAbilityResponse ability, DeviceTslResponse tsl) {
        Bundle bundle = new Bundle(getOrCreateArguments());
        // Removing the TCA means the next page's getTransferredTcaData returns null, so it starts
        // with nothing preloaded.
        bundle.remove(TCA_DATA_KEY);
        if (tsl != null && tsl.getProperties() != null) {
            for (DeviceTslResponse.Property property : tsl.getProperties()) {
                // The first match wins, and properties are checked first: an identifier that is
                // both a property and a service opens the property page.
                if (property.getIdentifier().equals(ability.identifier)) {
                    bundle.putInt("property_type", 1);
                    // Opened through the addFragment(Fragment) overload, so it has no request code
                    // and returns no result to this page.
                    getAFManager().addFragment(SelectPropertyValueFragment.newInstance(device, property, bundle));
                    return;
                }
            }
        }
        if (tsl != null && tsl.getServices() != null) {
            for (DeviceTslResponse.Attribute service : tsl.getServices()) {
                if (service.getIdentifier().equals(ability.identifier)) {
                    bundle.putInt("property_type", 2);
                    bundle.putParcelable("device_attribute", service);
                    getAFManager().addFragment(SelectPropertyChildFragment.class, bundle);
                    return;
                }
            }
        }
        // Events are searched only when flowType is 1 (a condition); for a task, an event's
        // identifier falls through to the toast.
        if (tsl != null && tsl.getEvents() != null && flowType == 1) {
            for (DeviceTslResponse.EventAttribute event : tsl.getEvents()) {
                if (event.getIdentifier().equals(ability.identifier)) {
                    bundle.putInt("property_type", 3);
                    bundle.putParcelable("device_event_attribute", event);
                    getAFManager().addFragment(SelectPropertyChildFragment.class, bundle);
                    return;
                }
            }
        }
        // Reached when the TSL is null or when none of its lists holds the identifier.
        showToast(getString(R.string.scene_function_unsupported));
    }
}
