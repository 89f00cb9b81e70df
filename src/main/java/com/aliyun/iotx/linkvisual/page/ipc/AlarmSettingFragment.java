/*
 * Builds the alarm settings list for one device from its TSL function description and mirrors each
 * item's value into AppPreferences. Items after the first are shown only while the alarm switch is
 * on. initProperties decides which items exist and initViews collects every item view after the
 * first. That group's visibility is then set from preferences on refresh, from the switch item
 * after a value set or error, and again when the alarm switch preference key changes. Item titles
 * act as keys throughout: local state, click handling and item lookups all compare titles.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.easyplan.DetectTimeSpanPlanActivity;
import com.aliyun.iotx.linkvisual.page.ipc.bean.PropertySettingBean;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.Func;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.base.FuncInfo;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.data.TSLManager;
import com.aliyun.iotx.linkvisual.page.ipc.view.NItemView;

import java.util.List;

public class AlarmSettingFragment extends BaseSettingFragment {

    /**
     * Titles are matched by equality in a fixed order of checks, so the first matching title
     * decides which preference is read or written.
     */
    private String alarmSwitchTitle;

    private String motionDetectTitle;

    private String voiceDetectTitle;

    private String alarmFrequencyTitle;

    private String alarmPromptTitle;

    private String notifyPlanTitle;

    /**
     * TSL function description for this device; when TSLManager returns null, initProperties adds
     * no items at all.
     */
    private Func tslFunc;

    // items after the alarm switch, shown or hidden together with it
    private NItemView[] alarmDependentItems;

    public static AlarmSettingFragment newInstance(String iotId, String productKey) {
        Bundle bundle = new Bundle();
        bundle.putString("iotId", iotId);
        bundle.putString("productKey", productKey);
        AlarmSettingFragment fragment = new AlarmSettingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initProperties() {
        this.alarmSwitchTitle = getString(R.string.ipc_setting_alarm_switch);
        this.motionDetectTitle = getString(R.string.ipc_setting_motion_detect);
        this.voiceDetectTitle = getString(R.string.ipc_setting_voice_detect);
        this.alarmFrequencyTitle = getString(R.string.ipc_setting_alarm_frequence);
        this.alarmPromptTitle = getString(R.string.ipc_setting_alarm_prompt_switch);
        this.notifyPlanTitle = getString(R.string.ipc_setting_alarm_notify_plan);
        // Items are added only for functions the TSL declares, in a fixed order: alarm switch, the
        // three level items, the prompt switch, then the notify plan entry, which is added
        // whenever the TSL exists.
        this.tslFunc = TSLManager.getInstance().getTsl(this.iotId, this.productKey);
        Func func = this.tslFunc;
        if (func != null) {
            if (hasFunc(func.getAlarmSwitch())) {
                addProperty(new PropertySettingBean("AlarmSwitch", this.alarmSwitchTitle, 4));
            }
            // only the first sensitivity item gets the top margin
            boolean marginSet = false;
            FuncInfo motionDetect = this.tslFunc.getMotionDetectSensitivity();
            // Level items need parameters, which become their wheel options; a function without
            // parameters adds no item.
            if (hasParams(motionDetect)) {
                PropertySettingBean bean = new PropertySettingBean("MotionDetectSensitivity", this.motionDetectTitle, 1);
                setWheelOptions(bean, motionDetect.getParams());
                bean.setMargin(20);
                addProperty(bean);
                marginSet = true;
            }
            FuncInfo voiceDetect = this.tslFunc.getVoiceDetectionSensitivity();
            if (hasParams(voiceDetect)) {
                PropertySettingBean bean2 = new PropertySettingBean("VoiceDetectionSensitivity", this.voiceDetectTitle, 1);
                setWheelOptions(bean2, voiceDetect.getParams());
                if (!marginSet) {
                    bean2.setMargin(20);
                    marginSet = true;
                }
                addProperty(bean2);
            }
            FuncInfo alarmFrequency = this.tslFunc.getAlarmFrequencyLevel();
            if (hasParams(alarmFrequency)) {
                PropertySettingBean bean3 = new PropertySettingBean("AlarmFrequencyLevel", this.alarmFrequencyTitle, 1);
                setWheelOptions(bean3, alarmFrequency.getParams());
                if (!marginSet) {
                    // This is the last of the three level items, so marginSet needs no update
                    // here.
                    bean3.setMargin(20);
                }
                addProperty(bean3);
            }
            if (hasFunc(this.tslFunc.getAlarmPromptSwitch())) {
                addProperty(new PropertySettingBean("AlarmPromptSwitch", this.alarmPromptTitle, 4));
            }
            // This entry has no property identifier and no local state; it only opens the plan
            // screen when clicked.
            addProperty(new PropertySettingBean(this.notifyPlanTitle, 0));
            List<PropertySettingBean> list = this.properties;
            if (list != null && list.size() > 0) {
                // Whichever item ends up first also gets the top margin; if it is a level item,
                // this repeats the margin it already has.
                this.properties.get(0).setMargin(20);
            }
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // Clicks are matched by title; only the notify plan entry reacts, opening
        // DetectTimeSpanPlanActivity for this device.
        setItemListener(new ItemClickListener() {

            @Override
            public void onItemClick(int position, String title, NItemView item) {
                if (AlarmSettingFragment.this.notifyPlanTitle.equals(title)) {
                    DetectTimeSpanPlanActivity.launch(AlarmSettingFragment.this.getContext(), AlarmSettingFragment.this.iotId);
                }
            }
        });
    }

    @Override
    public void initViews(View inflate) {
        super.initViews(inflate);
        // Every item view after index 0 is grouped for show and hide, with index 0 expected to be
        // the alarm switch. itemViews needs at least one entry; otherwise the length is -1 and
        // this throws NegativeArraySizeException.
        this.alarmDependentItems = new NItemView[(this.itemViews.length - 1)];
        int target = 0;
        for (int source = 1; source < this.itemViews.length; source++) {
            this.alarmDependentItems[target] = this.itemViews[source];
            target++;
        }
    }

    @Override
    public void refreshItems() {
        super.refreshItems();
        // After the base refresh, visibility follows the stored alarm switch; the switch itself
        // keeps the state the base set.
        updateAlarmItems(false);
    }

    /**
     * syncSwitch is true only from handleKeyChanged for the alarm switch key, where the switch
     * item is first set to the stored value before dependent items are shown or hidden.
     */
    private void updateAlarmItems(boolean syncSwitch) {
        boolean alarmOn = AppPreferences.getInstance().isAlarmSwitchOn();
        if (syncSwitch) {
            setSwitchState(getAlarmSwitchItem(), alarmOn);
        }
        if (alarmOn) {
            ViewVisibilityUtils.show(this.alarmDependentItems);
        } else {
            ViewVisibilityUtils.hide(this.alarmDependentItems);
        }
    }

    @Override
    public void onItemValueSet(NItemView item, Object value) {
        super.onItemValueSet(item, value);
        // Returns early when alarmSwitchTitle is null or empty, or when the item is any other
        // item.
        if (TextUtils.isEmpty(this.alarmSwitchTitle) || !this.alarmSwitchTitle.equals(item.getTitle())) {
            return;
        }
        // Visibility follows the switch's checked state as the base handling left it.
        if (item.isSwitchChecked()) {
            ViewVisibilityUtils.show(this.alarmDependentItems);
        } else {
            ViewVisibilityUtils.hide(this.alarmDependentItems);
        }
    }

    @Override
    public void onItemValueError(NItemView item, Object value) {
        super.onItemValueError(item, value);
        if (TextUtils.isEmpty(this.alarmSwitchTitle) || !this.alarmSwitchTitle.equals(item.getTitle())) {
            return;
        }
        // The same rule applies on error, so whatever checked state the base leaves after a failed
        // write decides visibility.
        if (item.isSwitchChecked()) {
            ViewVisibilityUtils.show(this.alarmDependentItems);
        } else {
            ViewVisibilityUtils.hide(this.alarmDependentItems);
        }
    }

    @Override
    public Object getLocalState(String title) {
        // Unknown titles, including the notify plan entry, have no local state and give null; the
        // switch items return Booleans and the level items return Integers.
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        if (title.equals(this.alarmSwitchTitle)) {
            return AppPreferences.getInstance().isAlarmSwitchOn();
        }
        if (title.equals(this.motionDetectTitle)) {
            return AppPreferences.getInstance().getMotionDetectSensitivity();
        }
        if (title.equals(this.voiceDetectTitle)) {
            return AppPreferences.getInstance().getVoiceDetectSensitivity();
        }
        if (title.equals(this.alarmFrequencyTitle)) {
            return AppPreferences.getInstance().getAlarmFrequencyLevel();
        }
        if (title.equals(this.alarmPromptTitle)) {
            return AppPreferences.getInstance().isAlarmPromptSwitchOn();
        }
        return null;
    }

    @Override
    public void setLocalState(String title, Object value) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // value must match the item kind: Boolean for the two switches and Integer for the three
        // levels, otherwise a ClassCastException is thrown. Unknown titles are ignored.
        if (title.equals(this.alarmSwitchTitle)) {
            AppPreferences.getInstance().setAlarmSwitch(((Boolean) value).booleanValue());
        } else if (title.equals(this.motionDetectTitle)) {
            AppPreferences.getInstance().setMotionDetectSensitivity(((Integer) value).intValue());
        } else if (title.equals(this.voiceDetectTitle)) {
            AppPreferences.getInstance().setVoiceDetectSensitivity(((Integer) value).intValue());
        } else if (title.equals(this.alarmFrequencyTitle)) {
            AppPreferences.getInstance().setAlarmFrequencyLevel(((Integer) value).intValue());
        } else if (title.equals(this.alarmPromptTitle)) {
            AppPreferences.getInstance().setAlarmPromptSwitch(((Boolean) value).booleanValue());
        }
    }

    @Override
    public boolean shouldRefresh(Func newFunc) {
        // A null TSL never triggers a refresh, and a first TSL always does. Otherwise any
        // difference in the five alarm functions forces a refresh, and only when all of them match
        // does the base class decide. The notify plan entry is not compared, since it is added
        // whenever a TSL exists.
        if (newFunc == null) {
            return false;
        }
        Func current = this.tslFunc;
        if (current == null) {
            return true;
        }
        if (isSameFunc(newFunc.getAlarmSwitch(), current.getAlarmSwitch()) && isSameFunc(newFunc.getMotionDetectSensitivity(), this.tslFunc.getMotionDetectSensitivity()) && isSameFunc(newFunc.getVoiceDetectionSensitivity(), this.tslFunc.getVoiceDetectionSensitivity()) && isSameFunc(newFunc.getAlarmPromptSwitch(), this.tslFunc.getAlarmPromptSwitch()) && isSameFunc(newFunc.getAlarmFrequencyLevel(), this.tslFunc.getAlarmFrequencyLevel())) {
            return super.shouldRefresh(newFunc);
        }
        return true;
    }

    private NItemView getAlarmSwitchItem() {
        return findItemByTitle(this.alarmSwitchTitle);
    }

    private NItemView getMotionDetectItem() {
        return findItemByTitle(this.motionDetectTitle);
    }

    private NItemView getVoiceDetectItem() {
        return findItemByTitle(this.voiceDetectTitle);
    }

    private NItemView getAlarmFrequencyItem() {
        return findItemByTitle(this.alarmFrequencyTitle);
    }

    private NItemView getAlarmPromptItem() {
        return findItemByTitle(this.alarmPromptTitle);
    }

    @Override
    public void handleKeyChanged(String key) {
        // Each preference key refreshes only its own item, and the alarm switch key also resyncs
        // the switch and its dependent items. Keys not listed are ignored.
        if (key.equals(getString(R.string.alarm_switch_key))) {
            updateAlarmItems(true);
        } else if (key.equals(getString(R.string.motion_detect_sensitivity_key))) {
            updateItemIndex(getMotionDetectItem());
        } else if (key.equals(getString(R.string.voice_detect_sensitivity_key))) {
            updateItemIndex(getVoiceDetectItem());
        } else if (key.equals(getString(R.string.alarm_frequency_level_key))) {
            updateItemIndex(getAlarmFrequencyItem());
        } else if (key.equals(getString(R.string.alarm_prompt_switch_key))) {
            syncSwitchState(getAlarmPromptItem());
        }
    }
}
