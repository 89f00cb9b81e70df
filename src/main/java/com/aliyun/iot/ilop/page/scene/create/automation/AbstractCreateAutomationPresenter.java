/*
 * Builds the IntelligenceInfo for a new automation from the conditions, actions, mode and name its
 * view sets. The add and edit methods maintain two lists. saveAndcheck refuses to build when
 * either list is empty, and otherwise converts each entry through toCondition or
 * toAutomationAction. Entries of unknown types are dropped from the result. Messages go through
 * tell only while a view with a context is attached.
 */
package com.aliyun.iot.ilop.page.scene.create.automation;

import android.text.TextUtils;

import com.aliyun.iot.ilop.page.scene.base.BasePresenterImpl;
import com.aliyun.iot.ilop.page.scene.create.scene.AbstractCreateScenePresenter;
import com.aliyun.iot.ilop.page.scene.data.scene.AtmosphereHumidityAction;
import com.aliyun.iot.ilop.page.scene.data.scene.AtmosphereSunAction;
import com.aliyun.iot.ilop.page.scene.data.scene.AtmosphereTemperatureAction;
import com.aliyun.iot.ilop.page.scene.data.scene.DeviceMessageAction;
import com.aliyun.iot.ilop.page.scene.data.scene.DevicePropertyAction;
import com.aliyun.iot.ilop.page.scene.data.scene.SceneAction;
import com.aliyun.iot.ilop.page.scene.data.scene.SmsAction;
import com.aliyun.iot.ilop.page.scene.data.scene.TCA;
import com.aliyun.iot.ilop.page.scene.data.scene.TimeAction;
import com.aliyun.iot.ilop.page.scene.data.scene.TimePeriodAction;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * What creating an automation (catalog "1", scene type "CA") needs: its conditions and actions,
 * whether all (mode "all", TCA type 65584) or any (mode "any", 65585) of the conditions must hold,
 * its name, and the check that turns them into the IntelligenceInfo the cloud keeps. Each condition
 * and action becomes {uri, params}.
 */
public abstract class AbstractCreateAutomationPresenter<V extends CreateAutomationContract.View> extends BasePresenterImpl implements CreateAutomationContract.Presenter {
    /**
     * The value upDataTCAType gets for "all conditions must hold"; any other value saves as mode
     * "any".
     */
    public static final int TCA_TYPE_ALL = 65584;
    public static final int TCA_TYPE_ANY = 65585;

    public V view;
    public List<TCA> tcaConditionOrTriggerList = new ArrayList<>();
    public List<TCA> tcaActionList = new ArrayList<>();
    /**
     * A new automation starts in "any" mode.
     */
    public int tcaType = TCA_TYPE_ANY;
    public String automationName;

    @Override
    public List<TCA> getTcaConditionOrTriggerList() {
        return tcaConditionOrTriggerList;
    }

    @Override
    public List<TCA> getTcaActionList() {
        return tcaActionList;
    }

    /** A sunrise or sunset condition is not added next to a point in time, nor the other way round. */
    @Override
    public void addConditionOrTrigger(TCA tca) {
        // A null entry is ignored.
        if (tca == null) {
            return;
        }
        // The check runs against each existing condition, so one timer rules out adding a sunrise
        // or sunset condition, and the other way round.
        for (TCA condition : tcaConditionOrTriggerList) {
            if ((tca instanceof AtmosphereSunAction && condition instanceof TimeAction)
                    || (tca instanceof TimeAction && condition instanceof AtmosphereSunAction)) {
                // The method does nothing here, so the rejection is silent unless a subclass
                // overrides it.
                showSunAndTimeExclusion();
                return;
            }
        }
        tcaConditionOrTriggerList.add(tca);
    }

    @Override
    public void editCondition(TCA tca, int index) {
        // An index outside the list leaves it unchanged, as does a null entry.
        if (tca != null && index >= 0 && index < tcaConditionOrTriggerList.size()) {
            tcaConditionOrTriggerList.set(index, tca);
        }
    }

    @Override
    public void addTcaAction(TCA tca) {
        if (tca != null) {
            tcaActionList.add(tca);
        }
    }

    @Override
    public void editAction(TCA tca, int index) {
        if (tca != null && index >= 0 && index < tcaActionList.size()) {
            tcaActionList.set(index, tca);
        }
    }

    @Override
    public int getTCAType() {
        return tcaType;
    }

    @Override
    public void upDataTCAType(int tcaType) {
        this.tcaType = tcaType;
    }

    @Override
    public void upDataAutomationName(String name) {
        automationName = name;
    }

    @Override
    public void showSunAndTimeExclusion() {
    }

    @Override
    public IntelligenceInfo saveAndcheck() {
        // Actions are checked first, so with both lists empty only the no-action message shows.
        if (tcaActionList.isEmpty()) {
            tell(R.string.scene_create_scene_save_no_action_tips);
            return null;
        }
        if (tcaConditionOrTriggerList.isEmpty()) {
            tell(R.string.scene_create_scene_save_no_condition_tips);
            return null;
        }
        IntelligenceInfo info = new IntelligenceInfo();
        info.catalogId = "1";
        info.sceneType = "CA";
        info.enable = true;
        // Any tcaType other than TCA_TYPE_ALL saves as "any".
        info.mode = tcaType == TCA_TYPE_ALL ? "all" : "any";
        info.name = automationName;
        // Without a view the icon colour is left null.
        info.iconColor = view == null ? null : view.getIconColor();
        info.caConditions = new ArrayList<>();
        for (TCA tca : tcaConditionOrTriggerList) {
            Map<String, Object> condition = toCondition(tca);
            // toCondition returns null for a type it does not handle, so such entries are dropped
            // and the saved list can be shorter than the one shown.
            if (condition != null) {
                info.caConditions.add(condition);
            }
        }
        info.actions = new ArrayList<>();
        for (TCA tca : tcaActionList) {
            Map<String, Object> action = toAutomationAction(tca);
            if (action != null) {
                info.actions.add(action);
            }
        }
        return info;
    }

    /** The cloud's form of one condition: {uri, params}. */
    public static Map<String, Object> toCondition(TCA tca) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> condition = new HashMap<>();
        // A DeviceEventAction is also a DevicePropertyAction, so event conditions take this branch
        // too.
        if (tca instanceof DevicePropertyAction) {
            DevicePropertyAction property = (DevicePropertyAction) tca;
            condition.put("uri", "condition/device/property");
            params.put("iotId", property.getIotId());
            params.put("productKey", property.getProductKey());
            params.put("deviceName", property.getDeviceName());
            params.put("deviceNickName", property.getNickName());
            params.put("productImage", property.getImageUrl());
            // An action without a property name, such as an event action, falls back to its
            // identifier.
            params.put("propertyName", !TextUtils.isEmpty(property.getPropertyName()) ? property.getPropertyName() : property.getIdentifier());
            // An empty symbol saves as "==".
            params.put("compareType", TextUtils.isEmpty(property.getCompareSymbol()) ? "==" : property.getCompareSymbol());
            // The stored string value is converted by AbstractCreateScenePresenter.typedValue
            // before it is sent.
            params.put("compareValue", AbstractCreateScenePresenter.typedValue(property.getValue()));
            params.put("localizedPropertyName", property.getIdentifierName());
            params.put("localizedCompareValueName", property.getValueDescription());
        } else if (tca instanceof TimeAction || tca instanceof TimePeriodAction) {
            boolean point = tca instanceof TimeAction;
            // A point in time saves as a timer trigger and a period as a time range; both carry a
            // Linux cron in the device's current time zone.
            condition.put("uri", point ? "trigger/timer" : "condition/timeRange");
            params.put("cron", point ? ((TimeAction) tca).cron : ((TimePeriodAction) tca).cron);
            params.put("cronType", "linux");
            params.put("timezoneID", TimeZone.getDefault().getID());
        } else if (tca instanceof AtmosphereSunAction) {
            condition.put("uri", "condition/weather/sun");
            params.put("compareType", ((AtmosphereSunAction) tca).compareSymbol);
            // The sun value is passed as it is, while temperature and humidity values go through
            // typedValue.
            params.put("compareValue", ((AtmosphereSunAction) tca).value);
        } else if (tca instanceof AtmosphereTemperatureAction) {
            condition.put("uri", "condition/weather/temperature");
            params.put("compareType", ((AtmosphereTemperatureAction) tca).compareSymbol);
            params.put("compareValue", AbstractCreateScenePresenter.typedValue(((AtmosphereTemperatureAction) tca).value));
        } else if (tca instanceof AtmosphereHumidityAction) {
            condition.put("uri", "condition/weather/humidity");
            params.put("compareType", ((AtmosphereHumidityAction) tca).compareSymbol);
            params.put("compareValue", AbstractCreateScenePresenter.typedValue(((AtmosphereHumidityAction) tca).value));
        } else {
            // The caller skips a null result.
            return null;
        }
        condition.put("params", params);
        return condition;
    }

    /** An action as a scene keeps it, or one only automations have: run a scene, send a message or a device notice. */
    public static Map<String, Object> toAutomationAction(TCA tca) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> action = new HashMap<>();
        // A SceneAction with another uri falls through to AbstractCreateScenePresenter.toAction.
        if (tca instanceof SceneAction && "action/scene/trigger".equals(tca.getUri())) {
            action.put("uri", "action/scene/trigger");
            params.put("sceneId", ((SceneAction) tca).getSceneId());
            params.put("name", ((SceneAction) tca).getName());
        } else if (tca instanceof SmsAction) {
            action.put("uri", "action/mq/send");
            params.put("message", ((SmsAction) tca).message);
        } else if (tca instanceof DeviceMessageAction) {
            action.put("uri", "action/device/notice");
        } else {
            // Other actions are converted the way a scene's are, and this method adds nothing to
            // them.
            return AbstractCreateScenePresenter.toAction(tca);
        }
        // Only a positive delay is written; zero or less leaves the key out.
        if (tca.getDelayedExecutionSeconds() > 0) {
            params.put("delayedExecutionSeconds", tca.getDelayedExecutionSeconds());
        }
        action.put("params", params);
        return action;
    }

    public void tell(int stringId) {
        // The toast shows only while a view with a context is attached.
        if (view != null && view.getContext() != null) {
            LinkToast.makeText(view.getContext(), stringId).show();
        }
    }
}
