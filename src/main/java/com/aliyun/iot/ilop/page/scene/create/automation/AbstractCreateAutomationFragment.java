/*
 * Base fragment for the screen that creates or edits an automation. It shows conditions or
 * triggers and actions through two adapters, keeps the lists in a presenter, and opens child pages
 * through the activity's mAFragmentManager to add or edit entries. Before opening a page, each add
 * or edit method stores a code in newIntentType (and a position in editActionIndex for edits).
 * onNewIntent reads that code to decide whether the returned TCA is added or replaces an entry,
 * then refreshes the matching adapter. Every change sets isEdit, which back() checks when an
 * existing automation is being edited.
 */
package com.aliyun.iot.ilop.page.scene.create.automation;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.scene.action.ChooseTaskTypeFragment;
import com.aliyun.iot.ilop.page.scene.action.device.DeviceMessageFragment;
import com.aliyun.iot.ilop.page.scene.action.scene.ChooseSceneFragment;
import com.aliyun.iot.ilop.page.scene.action.sms.SendMessageFragment;
import com.aliyun.iot.ilop.page.scene.base.SceneBaseActivity;
import com.aliyun.iot.ilop.page.scene.condition.AddConditionFragment;
import com.aliyun.iot.ilop.page.scene.condition.atmosphere.AtmosphereQualityFragment;
import com.aliyun.iot.ilop.page.scene.condition.device.SelectPropertyChildFragment;
import com.aliyun.iot.ilop.page.scene.condition.device.SelectPropertyValueFragment;
import com.aliyun.iot.ilop.page.scene.condition.time.SetTimePeriodFragment;
import com.aliyun.iot.ilop.page.scene.condition.time.SetTimePointFragment;
import com.aliyun.iot.ilop.page.scene.create.BaseCreateFragment;
import com.aliyun.iot.ilop.page.scene.create.SceneBaseCreateActivity;
import com.aliyun.iot.ilop.page.scene.create.icon.ChoiceIconFragment;
import com.aliyun.iot.ilop.page.scene.data.scene.AtmosphereHumidityAction;
import com.aliyun.iot.ilop.page.scene.data.scene.AtmosphereSunAction;
import com.aliyun.iot.ilop.page.scene.data.scene.AtmosphereTemperatureAction;
import com.aliyun.iot.ilop.page.scene.data.scene.DeviceMessageAction;
import com.aliyun.iot.ilop.page.scene.data.scene.DevicePropertyAction;
import com.aliyun.iot.ilop.page.scene.data.scene.DeviceServiceAction;
import com.aliyun.iot.ilop.page.scene.data.scene.SceneAction;
import com.aliyun.iot.ilop.page.scene.data.scene.SmsAction;
import com.aliyun.iot.ilop.page.scene.data.scene.TCA;
import com.aliyun.iot.ilop.page.scene.data.scene.TimeAction;
import com.aliyun.iot.ilop.page.scene.data.scene.TimePeriodAction;
import com.aliyun.iot.ilop.page.scene.utils.ALog;
import com.aliyun.iot.ilop.page.scene.widget.CreateSceneLinearLayout;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkBottomDialog;
import com.aliyun.iot.modules.api.intelligence.response.DeviceTslResponse;
import com.aliyun.iot.modules.api.intelligence.response.ThingAbilityWithTslResponse;

import java.util.List;

/**
 * Generic over the presenter type; subclasses supply createType, the device TSL lookup and the
 * rename step. Most methods dereference presenter without a null check, so it must be assigned
 * before any list operation or dialog callback runs.
 */
public abstract class AbstractCreateAutomationFragment<T extends CreateAutomationContract.Presenter>
        extends BaseCreateFragment<T> {
    public static final String TAG = "AbstractCreateAutomationFragment";
    /**
     * Request code passed to addFragmentForResult in iconChoice and matched in onFragmentResult to
     * recognise the icon picker's result.
     */
    public static final int CHOICE_ICON_CODE = 65554;
    /**
     * Each adapter gets notifyDataSetChanged right after the presenter's action or condition list
     * is changed here, so the screen follows every add, edit and delete.
     */
    public CreateAutoActionAdapter autoActionAdapter;
    public CreateAtuoConitionOrTriggerAdapter atuoConitionOrTriggerAdapter;


    /**
     * Set to true by icon changes, new or edited entries, deletions and match-mode switches; read
     * only by back() when createType is 4, to decide whether to ask before leaving.
     */
    public boolean isEdit = false;

    /**
     * createAutoConditionCSL gets its title replaced when the user switches between the
     * all-conditions and any-condition modes in createModeChenge.
     */
    public CreateSceneLinearLayout createAutoConditionCSL, createAutoActionCSL;

    /**
     * Device-property entry being edited, assigned in both edit methods before the cached TSL is
     * used or getDeviceTsl is requested.
     */
    public DevicePropertyAction editDeviceAction;
    /**
     * Despite its name, holds the position for both action and condition edits; onNewIntent passes
     * it to editAction for code 4129 and to editCondition for code 4132.
     */
    public int editActionIndex;


    /**
     * Filled from initCreateType in onCreateView, so it holds its value only after the view is
     * created. It is written into every child page bundle as CREATE_TYPE_KEY, and the value 4
     * switches back() to the isEdit-based prompt.
     */
    public int createType;

    public abstract int initCreateType();

    /**
     * Called when the activity has no cached TSL for the device; type is 1 from the condition flow
     * and 2 from the action flow, matching the second argument given to findThingAbilityWithTsl.
     */
    public abstract void getDeviceTsl(String iotId, int type);

    /**
     * Called from back() outside edit mode, once saveAndcheck returns non-null, instead of saving
     * directly.
     */
    public abstract void editAutoMationName();

    public T presenter;

    /**
     * 获取触发器列表
     */
    public List<TCA> getTCaConditionOrTriggerList() {
        // Returns null only while presenter is unset; the other methods assume it is present.
        return presenter != null ? presenter.getTcaConditionOrTriggerList() : null;
    }

    /**
     * 新添条件
     */
    public void addNewCondition() {

        // FLOW_TYPE_KEY is 1 on the condition path and 2 on the action path; CONDITION_TYPE_KEY
        // passes the current all/any match mode to the condition picker.
        Bundle bundle = new Bundle();
        bundle.putInt("CREATE_TYPE_KEY", createType);
        bundle.putInt("FLOW_TYPE_KEY", 1);
        bundle.putInt("CONDITION_TYPE_KEY", presenter.getTCAType());
        // Must be set before the page opens, because onNewIntent uses 4130 to treat the returned
        // TCA as a new condition rather than an edit.
        newIntentType = 4130;
        SceneBaseActivity activity = (SceneBaseActivity) getActivity();
        activity.mAFragmentManager.addFragment(AddConditionFragment.class, bundle);
    }

    /**
     * 替换图标
     */
    public void iconChoice() {
        // Passes the current icon and colour indices so the picker starts from the present
        // selection; the choice comes back through onFragmentResult under CHOICE_ICON_CODE.
        SceneBaseActivity activity = (SceneBaseActivity) getActivity();
        Bundle bundle = new Bundle();
        bundle.putInt("SELECT_ICON_INDEX_KEY", selectIconIndex);
        bundle.putInt("SELECT_COLOR_INDEX_KEY", selectColorIndex);
        bundle.putInt("CREATE_TYPE_KEY", createType);
        activity.mAFragmentManager.addFragmentForResult(ChoiceIconFragment.class, bundle, CHOICE_ICON_CODE);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assigned before delegating to the superclass, so createType is already set for the rest
        // of the view setup.
        createType = initCreateType();
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only the icon request is handled here. A non-OK result leaves both the icon and isEdit
        // unchanged, and data is read only when the result is OK.
        switch (requestCode) {
            case CHOICE_ICON_CODE:
                getActivity();
                if (resultCode == Activity.RESULT_OK) {
                    isEdit = true;
                    upDataIcon(data.getInt("SELECT_ICON_INDEX_KEY"), data.getInt("SELECT_COLOR_INDEX_KEY"));
                }
                break;
            default:
                break;
        }

    }


    @Override
    public void onNewIntent(Bundle data) {
        super.onNewIntent(data);
        // A null bundle is ignored completely, so isEdit stays as it was and no list changes.
        if (null != data) {
            isEdit = true;
            //选择添加条件页面结果
            if (newIntentType == 4130) {
                // The returned item always travels under TCA_DATA_KEY, whichever page produced it.
                TCA addTCA = data.getParcelable("TCA_DATA_KEY");
                // Device-property conditions are de-duplicated with List.contains, which relies on
                // the item's equals. A duplicate is not added to the presenter again but is still
                // passed to the activity's addTCAItem at position 0. Every other condition type is
                // added to both without a check.
                if (addTCA instanceof DevicePropertyAction) {
                    DevicePropertyAction propertyAction = (DevicePropertyAction) addTCA;
                    List<TCA> list = presenter.getTcaConditionOrTriggerList();
                    boolean contains = list.contains(propertyAction);
                    if (contains) {
                        ALog.d(TAG, "data contains list");
                    } else {
                        presenter.addConditionOrTrigger(addTCA);
                    }
                    ((SceneBaseCreateActivity) getActivity()).addTCAItem(0, addTCA);
                } else {
                    presenter.addConditionOrTrigger(addTCA);
                    ((SceneBaseCreateActivity) getActivity()).addTCAItem(0, addTCA);
                }
                // One refresh covers both branches above.
                atuoConitionOrTriggerAdapter.notifyDataSetChanged();
            } else if (newIntentType == 4132) {
                // Edit result: the returned condition replaces the entry at the position
                // editConditionItem stored.
                TCA item = data.getParcelable("TCA_DATA_KEY");
                presenter.editCondition(item, editActionIndex);
                atuoConitionOrTriggerAdapter.notifyDataSetChanged();
            } else if (newIntentType == 4128) {
                // New action. Device-property and scene actions that equal an existing entry
                // replace it in place instead of being appended. For example, with the action list
                // [A, B] and a returned scene equal to B, indexOf gives 1 and editAction
                // overwrites position 1. Other action types are always appended.
                TCA addTCA = data.getParcelable("TCA_DATA_KEY");
                if (addTCA instanceof DevicePropertyAction) {
                    DevicePropertyAction propertyAction = (DevicePropertyAction) addTCA;
                    int listIndex = presenter.getTcaActionList().indexOf(propertyAction);
                    if (listIndex != -1) {
                        ALog.d(TAG, "data contains list pos->" + listIndex);
                        presenter.editAction(propertyAction, listIndex);
                    } else {
                        presenter.addTcaAction(addTCA);
                    }
                } else if (addTCA instanceof SceneAction) {
                    SceneAction sceneAction = (SceneAction) addTCA;
                    int listIndex = presenter.getTcaActionList().indexOf(sceneAction);
                    if (listIndex != -1) {
                        ALog.d(TAG, "data contains list pos->" + listIndex);
                        presenter.editAction(sceneAction, listIndex);
                    } else {
                        presenter.addTcaAction(addTCA);
                    }
                } else {
                    presenter.addTcaAction(addTCA);
                }
                autoActionAdapter.notifyDataSetChanged();
            } else if (newIntentType == 4129) {
                // Edit result from editActionItem: replaces the action at editActionIndex.
                TCA item = data.getParcelable("TCA_DATA_KEY");
                presenter.editAction(item, editActionIndex);
                autoActionAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Information-only dialog: its single OK button just closes it, so the current conditions stay
     * as they are.
     */
    public void defaultConditionExclusion() {
        LinkAlertDialog create = new LinkAlertDialog
                .Builder(getActivity())
                .setMessage(getString(R.string.scene_create_sun_time_tips))
                .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
                .setPositiveButton(getString(R.string.component_ok), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        //保持条件不变
                        dialog.dismiss();
                    }
                }).create();
        create.show();
    }


    /**
     * 删除条件
     *
     * @param index 位置
     */
    public void delCondition(int index) {

        // Nothing is removed until the user confirms. Cancelling only closes the dialog and leaves
        // isEdit untouched.
        LinkAlertDialog create = new LinkAlertDialog
                .Builder(getActivity())
                .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
                .setMessage(getString(R.string.scene_del_condition_tips))
                .setPositiveButton(getString(R.string.component_ok), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        dialog.dismiss();
                        //编辑处理
                        isEdit = true;
                        // The item is fetched before the index removal so the same object can also
                        // be removed from the activity's trigger list. index must be within the
                        // presenter's list, or List.get throws.
                        TCA tca = presenter.getTcaConditionOrTriggerList().get(index);
                        if(tca != null) {
                            ((SceneBaseCreateActivity) getActivity()).getTriggerList().remove(tca);
                        }
                        // Removal by int index, which calls List.remove(int) and not
                        // remove(Object).
                        presenter.getTcaConditionOrTriggerList().remove(index);
                        atuoConitionOrTriggerAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(getString(R.string.component_cancel), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        dialog.dismiss();
                    }
                }).create();
        create.show();

    }

    /**
     * 增加动作
     */
    public void addNewAction() {
        // Code 4128 makes onNewIntent add the returned action, or replace an equal device-property
        // or scene action. No CONDITION_TYPE_KEY is sent, because the match mode applies only to
        // conditions.
        newIntentType = 4128;
        Bundle bundle = new Bundle();
        bundle.putInt("CREATE_TYPE_KEY", createType);
        bundle.putInt("FLOW_TYPE_KEY", 2);
        SceneBaseActivity activity = (SceneBaseActivity) getActivity();
        activity.mAFragmentManager.addFragment(ChooseTaskTypeFragment.class, bundle);

    }

    /**
     * 删除动作
     *
     * @param index 位置
     */
    public void delAction(int index) {
        LinkAlertDialog create = new LinkAlertDialog
                .Builder(getActivity())
                .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
                .setMessage(getString(R.string.scene_del_action_tips))
                .setPositiveButton(getString(R.string.component_ok), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        dialog.dismiss();
                        //编辑处理
                        isEdit = true;
                        // Unlike delCondition, only the presenter's action list is changed; the
                        // activity's trigger list is left alone.
                        presenter.getTcaActionList().remove(index);
                        autoActionAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(getString(R.string.component_cancel), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        dialog.dismiss();
                    }
                }).create();
        create.show();

    }


    /**
     * Bottom sheet for the all-conditions or any-condition match mode. Each item updates the
     * presenter and the section title only when the chosen mode differs from the current one, so
     * picking the mode already in force neither sets isEdit nor retitles.
     */
    public void createModeChenge() {
        new LinkBottomDialog.Builder(getActivity())
                .setNegativeButton(getString(R.string.component_cancel), new LinkBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkBottomDialog dialog) {
                        //什么也不处理
                        dialog.dismiss();
                    }
                })
                .setTitle(getString(R.string.scene_create_choice_tca_name))

                .addItem(getString(R.string.scene_create_top_title_name_all_condition), AApplication.getInstance().getResources().getColor(R.color.color_custom_action), new LinkBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinkBottomDialog dialog, String title, int index) {
                        dialog.dismiss();

                        // Read after the dialog closes, so the comparison uses the mode stored in
                        // the presenter rather than the tapped item's label.
                        int tcaType = presenter.getTCAType();

                        // 65584: 满足所有条件
                        if (tcaType != AbstractCreateAutomationPresenter.TCA_TYPE_ALL) {
                            //条件切换
                            isEdit = true;
                            presenter.upDataTCAType(AbstractCreateAutomationPresenter.TCA_TYPE_ALL);
                            // The callback's title parameter is overwritten with the resource
                            // string, so the section header always uses the fixed wording.
                            title = getString(R.string.scene_create_top_title_name_all_condition);
                            createAutoConditionCSL.setTitle(title);
                        }
                    }
                })
                .addItem(getString(R.string.scene_create_top_title_name_any_condition), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinkBottomDialog dialog, String title, int index) {
                        dialog.dismiss();

                        int tcaType = presenter.getTCAType();

                        // 65585: 满足任一条件
                        if (tcaType != AbstractCreateAutomationPresenter.TCA_TYPE_ANY) {
                            //条件切换
                            isEdit = true;
                            presenter.upDataTCAType(AbstractCreateAutomationPresenter.TCA_TYPE_ANY);
                            title = getString(R.string.scene_create_top_title_name_any_condition);
                            createAutoConditionCSL.setTitle(title);
                        }
                    }
                }).setPositiveButtonColor(ContextCompat.getColor(getActivity(), R.color.color_custom_action))
                .setNegativeButtonColor(ContextCompat.getColor(getActivity(), R.color.color_custom_action)
                ).create().show();
    }

    /**
     * 编辑动作
     *
     * @param tca   触发器实体
     * @param index 位置
     */
    public void editActionItem(TCA tca, int index) {
        // Index and code 4129 are recorded before dispatching on the action's type, so the edited
        // result comes back to the right position. A type matching none of the branches opens no
        // page, although both fields have already changed.
        editActionIndex = index;
        newIntentType = 4129;
        SceneBaseCreateActivity activity = (SceneBaseCreateActivity) getActivity();
        Bundle bundle = new Bundle();
        bundle.putInt("CREATE_TYPE_KEY", createType);
        bundle.putInt("FLOW_TYPE_KEY", 2);
        // Device service actions open the child-property page with property_type 2 and the
        // existing action for prefilling.
        if (tca instanceof DeviceServiceAction) {
            DeviceServiceAction action = (DeviceServiceAction) tca;
            bundle.putInt("property_type", 2);
            bundle.putParcelable("TCA_DATA_KEY", action);
            activity.mAFragmentManager.addFragment(SelectPropertyChildFragment.class, bundle);
        } else if (tca instanceof DevicePropertyAction) {
            editDeviceAction = (DevicePropertyAction) tca;
            // The second argument 2 marks the action context. With a cached TSL the value page
            // opens at once; otherwise the subclass is asked to load the TSL.
            ThingAbilityWithTslResponse allInfo = activity.findThingAbilityWithTsl(editDeviceAction.getIotId(), 2);
            if (allInfo != null
                    && allInfo.getDeviceTslResponse() != null) {
                editDevicePropertyAction(allInfo, editDeviceAction);
            } else {
                getDeviceTsl(editDeviceAction.getIotId(), 2);
            }
        } else if (tca instanceof SceneAction) {
            SceneAction action = (SceneAction) tca;
            bundle.putParcelable("TCA_DATA_KEY", action);
            activity.mAFragmentManager.addFragment(ChooseSceneFragment.class, bundle);
        } else if (tca instanceof SmsAction) {
            SmsAction action = (SmsAction) tca;
            bundle.putParcelable("TCA_DATA_KEY", action);
            activity.mAFragmentManager.addFragment(SendMessageFragment.class, bundle);
        } else if (tca instanceof DeviceMessageAction) {
            DeviceMessageAction action = (DeviceMessageAction) tca;
            bundle.putParcelable("TCA_DATA_KEY", action);
            activity.mAFragmentManager.addFragment(DeviceMessageFragment.class, bundle);
        }
    }

    /**
     * Finds the first TSL property whose identifier equals the action's identifier, then opens the
     * value page with the action in TCA_DATA_KEY so the current value can be shown. Only
     * properties are searched, not events, unlike the condition version. When no match is found
     * (including a null allInfo) only an error is logged and no page opens.
     */
    public void editDevicePropertyAction(ThingAbilityWithTslResponse allInfo, DevicePropertyAction item) {
        SceneBaseCreateActivity activity = (SceneBaseCreateActivity) getActivity();
        DeviceTslResponse.Property choiceProperty = null;
        if (allInfo != null && allInfo.getDeviceTslResponse() != null) {
            List<DeviceTslResponse.Property> list = allInfo.getDeviceTslResponse().getProperties();
            for (DeviceTslResponse.Property property : list) {
                if (property.getIdentifier().equals(item.getIdentifier())) {
                    choiceProperty = property;
                    break;
                }
            }
        }

        if (choiceProperty != null) {
            SelectPropertyValueFragment fragment = SelectPropertyValueFragment.newInstance(null, choiceProperty);
            // The extra keys are added to the arguments bundle created by newInstance, so they
            // reach the fragment along with the chosen property.
            Bundle bundle = fragment.getArguments();
            bundle.putInt("CREATE_TYPE_KEY", createType);
            bundle.putInt("FLOW_TYPE_KEY", 2);
            bundle.putParcelable("TCA_DATA_KEY", item);
            activity.mAFragmentManager.addFragment(fragment);
        } else {
            ALog.e(TAG, "创建场景 choiceProperty=null");
        }
    }


    /**
     * 编辑条件
     *
     * @param tca   触发器实体
     * @param index 位置
     */
    public void editConditionItem(TCA tca, int index) {
        // Code 4132 sends the result to editCondition at this index. CONDITION_TYPE_KEY passes the
        // current match mode to each condition editor.
        editActionIndex = index;
        newIntentType = 4132;
        SceneBaseCreateActivity activity = (SceneBaseCreateActivity) getActivity();
        Bundle bundle = new Bundle();
        bundle.putInt("CREATE_TYPE_KEY", createType);
        bundle.putInt("CONDITION_TYPE_KEY", presenter.getTCAType());

        if (tca instanceof DevicePropertyAction) {
            editDeviceAction = (DevicePropertyAction) tca;
            // The second argument 1 marks the condition context, matching the type later passed to
            // getDeviceTsl.
            ThingAbilityWithTslResponse allInfo = activity.findThingAbilityWithTsl(editDeviceAction.getIotId(), 1);
            if (allInfo != null
                    && allInfo.getDeviceTslResponse() != null) {
                editDevicePropertyCondition(allInfo, editDeviceAction);
            } else {
                getDeviceTsl(editDeviceAction.getIotId(), 1);
            }

        } else if (tca instanceof TimePeriodAction) {
            // TimePeriodAction is tested before TimeAction, so an object that matches both goes to
            // the period editor.
            TimePeriodAction action = (TimePeriodAction) tca;
            bundle.putParcelable("TCA_DATA_KEY", action);
            activity.mAFragmentManager.addFragment(SetTimePeriodFragment.class, bundle);
        } else if (tca instanceof TimeAction) {
            TimeAction action = (TimeAction) tca;
            bundle.putParcelable("TCA_DATA_KEY", action);
            activity.mAFragmentManager.addFragment(SetTimePointFragment.class, bundle);
        } else if (tca instanceof AtmosphereSunAction) {
            AtmosphereSunAction action = (AtmosphereSunAction) tca;
            // The three atmosphere kinds share AtmosphereQualityFragment and are told apart by
            // atmosphereType: 0 for sun, 1 for temperature, 2 for humidity.
            bundle.putInt("atmosphereType", 0);
            bundle.putParcelable("TCA_DATA_KEY", action);
            activity.mAFragmentManager.addFragment(AtmosphereQualityFragment.class, bundle);
        } else if (tca instanceof AtmosphereHumidityAction) {
            AtmosphereHumidityAction action = (AtmosphereHumidityAction) tca;
            bundle.putInt("atmosphereType", 2);
            bundle.putParcelable("TCA_DATA_KEY", action);
            activity.mAFragmentManager.addFragment(AtmosphereQualityFragment.class, bundle);
        } else if (tca instanceof AtmosphereTemperatureAction) {
            AtmosphereTemperatureAction action = (AtmosphereTemperatureAction) tca;
            bundle.putInt("atmosphereType", 1);
            bundle.putParcelable("TCA_DATA_KEY", action);
            activity.mAFragmentManager.addFragment(AtmosphereQualityFragment.class, bundle);
        }
    }

    /**
     * Same lookup as editDevicePropertyAction, but it falls back to the TSL events when no
     * property matches.
     */
    public void editDevicePropertyCondition(ThingAbilityWithTslResponse allInfo, DevicePropertyAction item) {
        SceneBaseCreateActivity activity = (SceneBaseCreateActivity) getActivity();
        DeviceTslResponse.Property choiceProperty = null;
        if (allInfo != null && allInfo.getDeviceTslResponse() != null) {
            List<DeviceTslResponse.Property> list = allInfo.getDeviceTslResponse().getProperties();
            for (DeviceTslResponse.Property property : list) {
                if (property.getIdentifier().equals(item.getIdentifier())) {
                    choiceProperty = property;
                    break;
                }
            }
        }
        // Event fallback: an event matches when the identifier of its first output parameter
        // equals the condition's identifier, and that parameter is then used as the property to
        // edit. Events with null or empty output data are skipped.
        if (choiceProperty == null) {
            if (allInfo != null && allInfo.getDeviceTslResponse() != null) {
                List<DeviceTslResponse.EventAttribute> events = allInfo.getDeviceTslResponse().getEvents();
                for (DeviceTslResponse.EventAttribute attribute : events) {
                    if (attribute != null
                            && attribute.getOutputData() != null
                            && !attribute.getOutputData().isEmpty()
                            && attribute.getOutputData().get(0).getIdentifier() != null
                            && attribute.getOutputData().get(0).getIdentifier().equals(item.getIdentifier())) {
                        if (!attribute.getOutputData().isEmpty()) {
                            choiceProperty = attribute.getOutputData().get(0);
                        }
                        break;
                    }
                }
            }
        }


        // FLOW_TYPE_KEY 1 and CONDITION_TYPE_KEY mark this as the condition flow, in contrast to
        // the action version, which sends 2 and no mode.
        if (choiceProperty != null) {
            SelectPropertyValueFragment fragment = SelectPropertyValueFragment.newInstance(null, choiceProperty);
            Bundle bundle = fragment.getArguments();
            bundle.putInt("CREATE_TYPE_KEY", createType);
            bundle.putInt("FLOW_TYPE_KEY", 1);
            bundle.putInt("CONDITION_TYPE_KEY", presenter.getTCAType());
            bundle.putParcelable("TCA_DATA_KEY", item);
            activity.mAFragmentManager.addFragment(fragment);
        } else {
            ALog.e(TAG, "创建场景 choiceProperty=null");
        }
    }

    /**
     * Back navigation. When editing an existing automation, the prompt appears only if isEdit is
     * true, and saving calls saveAutomation directly. In other modes, the prompt appears whenever
     * either list is non-empty, and saving goes through editAutoMationName. If saveAndcheck
     * returns null, the dialog closes and the screen stays open.
     */
    public void back() {
        // 4: 编辑已有自动化
        if (createType == 4) {
            if(this.isEdit) {
                new LinkBottomDialog.Builder(getActivity())
                        .setTitle(getString(R.string.scene_create_scene_back_title_tips))
                        .setNegativeButton(getString(R.string.component_cancel), new LinkBottomDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkBottomDialog dialog) {
                                //什么也不处理
                                dialog.dismiss();
                            }
                        })
                        .addItem(getString(R.string.scene_create_scene_back_save_back), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(LinkBottomDialog dialog, String title, int index) {
                                dialog.dismiss();
                                //保存并退出
                                if (null != presenter.saveAndcheck()) {
                                    presenter.saveAutomation();
                                }
                            }
                        }).addItem(getString(R.string.scene_create_scene_back_back), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(LinkBottomDialog dialog, String title, int index) {
                                dialog.dismiss();
                                //不保存退出
                                getActivity().finish();
                            }
                        }).setPositiveButtonColor(ContextCompat.getColor(getActivity(), R.color.color_custom_action))
                        .setNegativeButtonColor(ContextCompat.getColor(getActivity(), R.color.color_custom_action)
                        ).create().show();
            }else{
                getActivity().finish();
            }
        } else {
            // Example: a new automation with no actions and one condition still shows the prompt,
            // because either non-empty list is enough. Null lists count as empty.
            if ((presenter.getTcaActionList() != null && presenter.getTcaActionList().size() > 0)
                    || (presenter.getTcaConditionOrTriggerList() != null && presenter.getTcaConditionOrTriggerList().size() > 0)) {
                new LinkBottomDialog.Builder(getActivity())
                        .setTitle(getString(R.string.scene_create_scene_back_title_tips))
                        .setNegativeButton(getString(R.string.component_cancel), new LinkBottomDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkBottomDialog dialog) {
                                //什么也不处理
                                dialog.dismiss();
                            }
                        })
                        .addItem(getString(R.string.scene_create_scene_back_save_back), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(LinkBottomDialog dialog, String title, int index) {
                                dialog.dismiss();
                                //保存并退出
                                if (null != presenter.saveAndcheck()) {
                                    //有可能需要修改名字
                                    editAutoMationName();
                                }
                            }
                        })
                        .addItem(getString(R.string.scene_create_scene_back_back), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(LinkBottomDialog dialog, String title, int index) {
                                dialog.dismiss();
                                //不保存退出
                                getActivity().finish();
                            }
                        })
                        .setPositiveButtonColor(ContextCompat.getColor(getActivity(), R.color.color_custom_action))
                        .setNegativeButtonColor(ContextCompat.getColor(getActivity(), R.color.color_custom_action)
                        ).create().show();
            } else {
                // Nothing has been entered yet, so the activity closes without asking.
                getActivity().finish();
            }
        }
    }

}
