/*
 * Base fragment for a screen that builds or edits a scene: it keeps the scene's task (TCA) list
 * through the presenter, shows it through actionAdapter, and opens child fragments to pick an icon
 * or to add or change a task. Icon choice opens a fragment for result with request code 1, handled
 * in onFragmentResult. Task fragments are opened without a result code. Before opening one,
 * addNewAction or editActionItem sets newIntentType to 4128 or 4129, and onNewIntent reads it to
 * decide whether the returned TCA is added or replaces the one at editActionIndex. isEdit records
 * unsaved changes, and back() uses it (createType 3) or the list size (other types) to choose
 * between a save-or-leave dialog and finishing at once.
 */
package com.aliyun.iot.ilop.page.scene.create.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.aliyun.iot.ilop.page.scene.action.ChooseTaskTypeFragment;
import com.aliyun.iot.ilop.page.scene.action.auto.ChooseAutoSwitchFragment;
import com.aliyun.iot.ilop.page.scene.base.SceneBaseActivity;
import com.aliyun.iot.ilop.page.scene.condition.device.SelectPropertyChildFragment;
import com.aliyun.iot.ilop.page.scene.condition.device.SelectPropertyValueFragment;
import com.aliyun.iot.ilop.page.scene.create.BaseCreateFragment;
import com.aliyun.iot.ilop.page.scene.create.SceneBaseCreateActivity;
import com.aliyun.iot.ilop.page.scene.create.icon.ChoiceIconFragment;
import com.aliyun.iot.ilop.page.scene.data.scene.DevicePropertyAction;
import com.aliyun.iot.ilop.page.scene.data.scene.DeviceServiceAction;
import com.aliyun.iot.ilop.page.scene.data.scene.SceneAction;
import com.aliyun.iot.ilop.page.scene.data.scene.TCA;
import com.aliyun.iot.ilop.page.scene.utils.ALog;
import com.aliyun.iot.ilop.page.scene.widget.CreateSceneLinearLayout;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkBottomDialog;
import com.aliyun.iot.modules.api.intelligence.response.DeviceTslResponse;
import com.aliyun.iot.modules.api.intelligence.response.ThingAbilityWithTslResponse;

public abstract class AbstractCreateSceneFragment<T extends CreateSceneContract.Presenter> extends BaseCreateFragment<T> {
    public static final String TAG = "AbstractCreateSceneFragment";

    /**
     * Read without a null check by back, onFragmentResult, delAction and onNewIntent, so it must
     * be assigned before any of them runs; its getTcaList() is the list changed in place here.
     */
    public T presenter;

    public View createSceneTopIconView;
    public CreateSceneLinearLayout createSceneActionCSL;

    /**
     * Every change made here to the presenter's task list is followed by a full
     * notifyDataSetChanged on this adapter, so visible rows are rebound.
     */
    public CreateSceneActionAdapter actionAdapter;

    /**
     * Passed under CREATE_TYPE_KEY to every child fragment opened here; the value 3 selects the
     * isEdit-based branch in back().
     */
    public int createType;
    /**
     * Set to true on an accepted icon result, a confirmed deletion and any non-null onNewIntent;
     * nothing here sets it back to false.
     */
    public boolean isEdit = false;
    /**
     * Written by editActionItem and read by onNewIntent when newIntentType is 4129, so the
     * returned task replaces the row that was tapped.
     */
    public int editActionIndex;

    /**
     * Kept in a field because when the TSL is not cached, editActionItem only starts getDeviceTsl;
     * editDeviceProperAction later reads the action from here.
     */
    public DevicePropertyAction editDeviceAction;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assigned before the super call, so createType is already set while super.onCreateView
        // builds the view.
        createType = initCreateType();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public abstract int initCreateType();

    public void iconChoice() {
        // Assumes the host is a SceneBaseActivity; selectIconIndex and selectColorIndex come from
        // the base class and preselect the current choice in the picker.
        SceneBaseActivity activity = (SceneBaseActivity) getActivity();
        Bundle bundle = new Bundle();
        bundle.putInt("SELECT_ICON_INDEX_KEY", selectIconIndex);
        bundle.putInt("SELECT_COLOR_INDEX_KEY", selectColorIndex);
        bundle.putInt("CREATE_TYPE_KEY", createType);
        // request code 1: icon choice
        activity.mAFragmentManager.addFragmentForResult(ChoiceIconFragment.class, bundle, 1);
    }


    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Other result codes leave the icon and isEdit unchanged; on RESULT_OK the
                // returned bundle is read without a null check.
                if (resultCode == getActivity().RESULT_OK) {
                    int iconIndex = data.getInt("SELECT_ICON_INDEX_KEY");
                    int colorIndex = data.getInt("SELECT_COLOR_INDEX_KEY");
                    isEdit = true;
                    // upDataIcon runs first, and only then does the presenter receive the iconUrl
                    // and iconColor fields.
                    upDataIcon(iconIndex, colorIndex);
                    presenter.upDataSceneIcon(iconUrl, iconColor);
                }
                break;
        }
    }


    public abstract void editSceneName();

    public void back() {
        // For createType 3 the dialog appears only after a change; for any other type it appears
        // whenever the task list has at least one entry, and a null or empty list finishes at
        // once.
        if (createType == 3) {
            if (isEdit) {
                //提示
                new LinkBottomDialog.Builder(getActivity())
                        .setTitle(getString(R.string.scene_create_scene_back_title_tips))
                        .setNegativeButton(getString(R.string.component_cancel), new LinkBottomDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkBottomDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .addItem(getString(R.string.scene_create_scene_back_save_back), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(LinkBottomDialog dialog, String text, int position) {
                                dialog.dismiss();
                                //如果是修改,保存
                                presenter.saveScene();
                            }
                        })
                        .addItem(getString(R.string.scene_create_scene_back_back), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(LinkBottomDialog dialog, String text, int position) {
                                dialog.dismiss();
                                //不保存退出
                                getActivity().finish();
                            }
                        })
                        .setPositiveButtonColor(ContextCompat.getColor(getActivity(), R.color.color_custom_action))
                        .setNegativeButtonColor(ContextCompat.getColor(getActivity(), R.color.color_custom_action))
                        .create().show();
            } else {
                getActivity().finish();
            }
        } else {
            if (presenter.getTcaList() != null && presenter.getTcaList().size() > 0) {
                //提示
                new LinkBottomDialog.Builder(getActivity())
                        .setTitle(getString(R.string.scene_create_scene_back_title_tips))
                        .setNegativeButton(getString(R.string.component_cancel), new LinkBottomDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkBottomDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .addItem(getString(R.string.scene_create_scene_back_save_back), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(LinkBottomDialog dialog, String text, int position) {
                                dialog.dismiss();
                                // A non-null result from saveAndcheck leads to the subclass's
                                // editSceneName; on null the dialog is already dismissed and the
                                // user stays on this screen.
                                if (presenter.saveAndcheck() != null) {//如果合法
                                    editSceneName();
                                }
                            }
                        })
                        .addItem(getString(R.string.scene_create_scene_back_back), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(LinkBottomDialog dialog, String text, int position) {
                                dialog.dismiss();
                                //不保存退出
                                getActivity().finish();
                            }
                        })
                        .setPositiveButtonColor(ContextCompat.getColor(getActivity(), R.color.color_custom_action))
                        .setNegativeButtonColor(ContextCompat.getColor(getActivity(), R.color.color_custom_action))
                        .create().show();
            } else {
                getActivity().finish();
            }
        }
    }

    public void addNewAction() {
        // 4128: a new task is being added
        newIntentType = 4128;
        // addFragment opens no result channel here; the chosen task comes back through
        // onNewIntent, which is why newIntentType is set just above.
        SceneBaseActivity activity = (SceneBaseActivity) getActivity();
        Bundle bundle = new Bundle();
        bundle.putInt("CREATE_TYPE_KEY", createType);
        // FLOW_TYPE_KEY is 2 on every task-flow bundle built in this class.
        bundle.putInt("FLOW_TYPE_KEY", 2);
        activity.mAFragmentManager.addFragment(ChooseTaskTypeFragment.class, bundle);
    }

    /**
     * position is captured for the confirm button; the entry at that index at the moment of
     * confirmation is removed.
     */
    public void delAction(final int position) {

        new LinkAlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
                .setMessage(getString(R.string.scene_del_action_tips))
                .setPositiveButton(getString(R.string.component_ok), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        dialog.dismiss();
                        isEdit = true;
                        // Removes from the presenter's list in place and marks the scene edited
                        // before the adapter refresh.
                        presenter.getTcaList().remove(position);
                        actionAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(getString(R.string.component_cancel), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();


    }


    @Override
    public void onNewIntent(Bundle data) {
        super.onNewIntent(data);
        // A null bundle changes nothing, not even isEdit; any non-null bundle sets isEdit even if
        // newIntentType matches neither case.
        if (data != null) {
            isEdit = true;
            if (newIntentType == 4128) {
                //添加
                TCA tca = data.getParcelable("TCA_DATA_KEY");
                // For a DevicePropertyAction an equal entry already in the list is left as is; for
                // a SceneAction an equal entry is replaced at its index. A TCA of any other type
                // is not added.
                if (tca instanceof DevicePropertyAction) {
                    //设备属性任务
                    DevicePropertyAction propertyDeviceAction = (DevicePropertyAction) tca;
                    if (presenter.getTcaList().contains(propertyDeviceAction)) {
                        ALog.d(TAG, "data contains list");
                    } else {
                        presenter.addDeviceAction(propertyDeviceAction);
                    }
                    actionAdapter.notifyDataSetChanged();
                } else if (tca instanceof SceneAction) {
                    SceneAction sceneAction = (SceneAction) tca;
                    if (presenter.getTcaList().contains(sceneAction)) {
                        ALog.d(TAG, "data contains list");
                        // indexOf gives the first entry equal to sceneAction, so with duplicates
                        // only the first is replaced.
                        int pos = presenter.getTcaList().indexOf(sceneAction);
                        ALog.d(TAG, "pos->" + pos);
                        presenter.editAction(sceneAction, pos);
                    } else {
                        presenter.addDeviceAction(sceneAction);
                    }
                    actionAdapter.notifyDataSetChanged();
                }

            } else if (newIntentType == 4129) {
                //编辑
                TCA tca = data.getParcelable("TCA_DATA_KEY");
                // Replaces the entry at the index stored by editActionItem; the returned type is
                // not checked.
                presenter.editAction(tca, editActionIndex);
                actionAdapter.notifyDataSetChanged();

            }

        }
    }


    /**
     * Stores the index and sets newIntentType to 4129 before navigating, so the result from the
     * child fragment edits this row instead of adding one. For a type not handled below, nothing
     * opens, but both values are still set.
     */
    public void editActionItem(final TCA tca, int position) {
        editActionIndex = position;
        // 4129: an existing task is being edited
        newIntentType = 4129;

        // Cast to SceneBaseCreateActivity, which provides findThingAbilityWithTsl as well as the
        // fragment manager.
        SceneBaseCreateActivity activity = (SceneBaseCreateActivity) getActivity();

        Bundle bundle = new Bundle();
        bundle.putInt("CREATE_TYPE_KEY", createType);
        bundle.putInt("FLOW_TYPE_KEY", 2);

        if (tca instanceof DeviceServiceAction) {
            //跳转到修改列表

            DeviceServiceAction serviceAction = (DeviceServiceAction) tca;

            // property_type 2 goes only with service actions on their way to
            // SelectPropertyChildFragment.
            bundle.putInt("property_type", 2);
            bundle.putParcelable("TCA_DATA_KEY", serviceAction);
            activity.mAFragmentManager.addFragment(SelectPropertyChildFragment.class, bundle);

        } else if (tca instanceof DevicePropertyAction) {
            editDeviceAction = (DevicePropertyAction) tca;

            // Looks up a cached ability-with-TSL response for the device; with no response or no
            // TSL part, a loading view is shown and the subclass fetches it by iotId.
            ThingAbilityWithTslResponse response = activity.findThingAbilityWithTsl(editDeviceAction.getIotId(), 2);
            //设备属性
            if (response == null || response.getDeviceTslResponse() == null) {

                showLoading();
                getDeviceTsl(editDeviceAction.getIotId());

            } else {
                editDeviceProperAction(response, activity);
            }


        } else if (tca instanceof SceneAction) {
            SceneAction sceneAction = (SceneAction) tca;
            //进入自动化修改

            bundle.putParcelable("TCA_DATA_KEY", sceneAction);
            activity.mAFragmentManager.addFragment(ChooseAutoSwitchFragment.class, bundle);

        }
    }

    /**
     * Given the device iotId when no cached TSL is found; editDeviceAction holds the action being
     * edited meanwhile.
     */
    public abstract void getDeviceTsl(String iotId);

    /**
     * 编辑设备属性动作
     */
    public void editDeviceProperAction(ThingAbilityWithTslResponse tslResponse, SceneBaseCreateActivity activity) {
        // Matches the action's identifier and property type against the TSL; if none matches, only
        // an error is logged and no fragment opens, though newIntentType is still 4129.
        DeviceTslResponse.Property choiceProperty = findDeviceTSLProperty(editDeviceAction.getIdentifier(), editDeviceAction.getPropertyType(), tslResponse);
        if (choiceProperty != null) {
            SelectPropertyValueFragment targetFragment = SelectPropertyValueFragment.newInstance(null, choiceProperty);

            // Reuses the bundle built by newInstance and adds the flow keys to it, so its
            // arguments must be non-null.
            Bundle auraFragmentBundle = targetFragment.getArguments();
            auraFragmentBundle.putInt("CREATE_TYPE_KEY", createType);
            auraFragmentBundle.putInt("FLOW_TYPE_KEY", 2);
            auraFragmentBundle.putParcelable("TCA_DATA_KEY", editDeviceAction);
            activity.mAFragmentManager.addFragment(targetFragment);
        } else {
            ALog.e(TAG, "choiceProperty=null");
        }

    }


}
