/*
 * Holds a manual scene's editable state in public fields and turns it into an IntelligenceInfo
 * when saveAndcheck runs. The page adds and replaces actions through the presenter, and name and
 * icon edits are stored until that check. The check refuses an empty action list and falls back to
 * the loaded scene for any name, icon or colour left unset. It then maps every action through
 * toAction and drops those it cannot map. The fields view and scene are public and are never
 * assigned here.
 */
package com.aliyun.iot.ilop.page.scene.create.scene;

import android.text.TextUtils;

import com.aliyun.iot.ilop.page.scene.base.BasePresenterImpl;
import com.aliyun.iot.ilop.page.scene.base.BaseView;
import com.aliyun.iot.ilop.page.scene.data.scene.DevicePropertyAction;
import com.aliyun.iot.ilop.page.scene.data.scene.DeviceServiceAction;
import com.aliyun.iot.ilop.page.scene.data.scene.SceneAction;
import com.aliyun.iot.ilop.page.scene.data.scene.TCA;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.modules.api.intelligence.response.Intelligence;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What creating and editing a manual scene (catalog "0") share: the list of actions, the scene's
 * name and icon, and the check that turns them into the IntelligenceInfo the cloud keeps. Each
 * action becomes {uri, params}: a device property to set, a device service to call, or an
 * automation to switch on or off.
 */
public abstract class AbstractCreateScenePresenter<V extends BaseView> extends BasePresenterImpl implements CreateSceneContract.Presenter {
    public V view;
    /**
     * The scene being edited, or null when creating; saveAndcheck takes its id and enable flag,
     * and uses its name, icon and colour as fallbacks.
     */
    public Intelligence scene;
    /**
     * getTcaList returns this same list object, so the page's list and this presenter see every
     * add and edit.
     */
    public List<TCA> tcaActionList = new ArrayList<>();
    public String sceneName;
    public String sceneIcon;
    public String sceneIconColor;

    @Override
    public List<TCA> getTcaList() {
        return tcaActionList;
    }

    @Override
    public TCA getActionInTcaList(int index) {
        // Any index out of range, including any index on an empty list, gives null instead of
        // throwing.
        return index >= 0 && index < tcaActionList.size() ? tcaActionList.get(index) : null;
    }

    @Override
    public void addDeviceAction(TCA tca) {
        // Appends with no duplicate check; a null entry is accepted here and later dropped because
        // toAction returns null for it.
        tcaActionList.add(tca);
    }

    @Override
    public void editAction(TCA tca, int index) {
        // A null tca or an index outside the list is ignored and the list stays as it was.
        if (tca != null && index >= 0 && index < tcaActionList.size()) {
            tcaActionList.set(index, tca);
        }
    }

    @Override
    public void upDataSceneName(String name) {
        sceneName = name;
    }

    @Override
    public void upDataSceneIcon(String icon, String iconColor) {
        sceneIcon = icon;
        sceneIconColor = iconColor;
    }

    @Override
    public IntelligenceInfo saveAndcheck() {
        // An empty list stops the save: the user gets a toast and the caller gets null.
        if (tcaActionList.isEmpty()) {
            tell(R.string.scene_create_scene_save_no_action_tips);
            return null;
        }
        IntelligenceInfo info = new IntelligenceInfo();
        info.catalogId = "0";
        // A new scene starts enabled; an edited one keeps its current enable state.
        info.enable = scene == null || scene.enable;
        info.sceneId = scene == null ? null : scene.id;
        // An empty or null name falls back to the loaded scene's name, or to null when creating,
        // e.g. sceneName "" with scene.name "Home" gives "Home".
        info.name = !TextUtils.isEmpty(sceneName) ? sceneName : scene == null ? null : scene.name;
        info.icon = !TextUtils.isEmpty(sceneIcon) ? sceneIcon : scene == null ? null : scene.icon;
        info.iconColor = !TextUtils.isEmpty(sceneIconColor) ? sceneIconColor : scene == null ? null : scene.iconColor;
        info.actions = new ArrayList<>();
        // Types toAction cannot map are skipped, so info.actions can be shorter than
        // tcaActionList, or even empty.
        for (TCA tca : tcaActionList) {
            Map<String, Object> action = toAction(tca);
            if (action != null) {
                info.actions.add(action);
            }
        }
        return info;
    }

    /** The cloud's form of one action: {uri, params}. */
    public static Map<String, Object> toAction(TCA tca) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> action = new HashMap<>();
        // putDevice takes a DevicePropertyAction, so a DeviceServiceAction is one too; testing it
        // first keeps service actions out of the property branch.
        if (tca instanceof DeviceServiceAction) {
            DeviceServiceAction service = (DeviceServiceAction) tca;
            action.put("uri", "action/device/invokeService");
            putDevice(params, service);
            params.put("serviceName", service.getIdentifier());
            params.put("localizedServiceName", service.getIdentifierName());
            // A null service argument map is sent as an empty map.
            params.put("serviceArgs", service.getParams() == null ? new HashMap<>() : service.getParams());
        } else if (tca instanceof DevicePropertyAction) {
            DevicePropertyAction property = (DevicePropertyAction) tca;
            action.put("uri", "action/device/setProperty");
            putDevice(params, property);
            // A non-empty propertyName wins; otherwise the identifier is sent as the property
            // name.
            params.put("propertyName", !TextUtils.isEmpty(property.getPropertyName()) ? property.getPropertyName() : property.getIdentifier());
            params.put("propertyValue", typedValue(property.getValue()));
            params.put("localizedPropertyName", property.getIdentifierName());
            params.put("localizedCompareValueName", property.getValueDescription());
        } else if (tca instanceof SceneAction) {
            SceneAction sceneAction = (SceneAction) tca;
            action.put("uri", "action/automation/setSwitch");
            params.put("automationRuleId", sceneAction.getSceneId());
            params.put("switchStatus", sceneAction.getSwtichType());
            params.put("name", sceneAction.getName());
            params.put("icon", sceneAction.getIcon());
            params.put("iconColor", sceneAction.getColor());
        } else {
            return null;
        }
        // Only a positive delay is sent; zero or a negative value leaves the key out.
        if (tca.getDelayedExecutionSeconds() > 0) {
            params.put("delayedExecutionSeconds", tca.getDelayedExecutionSeconds());
        }
        action.put("params", params);
        return action;
    }

    private static void putDevice(Map<String, Object> params, DevicePropertyAction device) {
        params.put("iotId", device.getIotId());
        params.put("productKey", device.getProductKey());
        params.put("deviceName", device.getDeviceName());
        params.put("deviceNickName", device.getNickName());
        params.put("productImage", device.getImageUrl());
    }

    /** A property value as the device takes it: a whole number or a decimal when it reads as one, else the text. */
    public static Object typedValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Long is tried first, so "25" becomes 25L, "25.5" fails that and becomes 25.5, and
            // "on" fails both and stays text. An integer too large for a long also falls through
            // to Double.
            return Long.parseLong(value);
        } catch (NumberFormatException notWhole) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException notNumber) {
                return value;
            }
        }
    }

    public void tell(int stringId) {
        // With no view or no context nothing is shown, so a failed check returns null without
        // telling the user.
        if (view != null && view.getContext() != null) {
            LinkToast.makeText(view.getContext(), stringId).show();
        }
    }
}
