/*
 * Builds a new automation on screen. The presenter's condition/trigger list and action list are
 * shown in two adapter-backed sections, whose item clicks, long presses and add buttons go to the
 * inherited edit, delete and add handlers. Saving takes two steps: the save button has the
 * presenter validate and build the automation, then a name dialog opens, pre-filled from the first
 * action; confirming stores the name and asks the presenter to save. The presenter answers through
 * saveSceneSuccess or saveSceneFail, and usage-tracking events record opening the name dialog,
 * renaming and changing the icon.
 */
package com.aliyun.iot.ilop.page.scene.create.automation;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.aliyun.iot.ilop.page.scene.data.scene.DeviceMessageAction;
import com.aliyun.iot.ilop.page.scene.data.scene.DevicePropertyAction;
import com.aliyun.iot.ilop.page.scene.data.scene.SceneAction;
import com.aliyun.iot.ilop.page.scene.data.scene.SmsAction;
import com.aliyun.iot.ilop.page.scene.data.scene.TCA;
import com.aliyun.iot.ilop.page.scene.utils.CustomAction;
import com.aliyun.iot.ilop.page.scene.utils.EventBusUtils;
import com.aliyun.iot.ilop.page.scene.utils.Util;
import com.aliyun.iot.ilop.page.scene.widget.CreateSceneLinearLayout;
import com.aliyun.iot.ilop.page.scene.widget.SceneRecyclerViewItemClickListener;
import com.aliyun.iot.ilop.page.scene.widget.SceneRecyclerViewItemLongClickListener;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceInfo;
import com.aliyun.iot.ut.UTUserTrack;

import java.util.HashMap;
import java.util.Map;

public class CreateAutomationFragment extends AbstractCreateAutomationFragment<CreateAutomationContract.Presenter> implements CreateAutomationContract.View {
    public static final String TAG = CreateAutomationFragment.class.getSimpleName();

    /**
     * Header area that opens the icon picker when tapped; it is looked up in initView.
     */
    public View createAutoTopRootView;

    @Override
    public int getLayoutID() {
        return R.layout.scene_fragment_create_auto_layout;
    }

    @Override
    public void editAutoMationName() {

        // Both lists must be non-empty before the name dialog appears; otherwise a toast names the
        // missing part and nothing is saved.
        if(presenter.getTcaActionList().size() == 0){
            showToast(getString(R.string.scene_create_scene_save_no_action_tips));
            return;
        }
        if(presenter.getTcaConditionOrTriggerList().size() == 0){
            showToast(getString(R.string.scene_create_scene_save_no_condition_tips));
            return;
        }
        // The suggested name comes only from the first action; an action of any type not handled
        // below leaves it empty.
        String conditionName = "";

        if (presenter.getTcaActionList().get(0) instanceof DevicePropertyAction) {
            DevicePropertyAction devicePropertyAction = (DevicePropertyAction) presenter.getTcaActionList().get(0);
            // Property type 2 yields just nickname and property name, e.g. "Lamp-Power", with no
            // value part.
            if(devicePropertyAction.getPropertyType() == 2){
                conditionName = devicePropertyAction.getNickName() + "-" + devicePropertyAction.getIdentifierName();

            }else {
                // 动作名称
                if(TextUtils.isEmpty(devicePropertyAction.getCompareSymbol())){
                    // With no compare symbol the name ends with the value's description, e.g.
                    // "Lamp-Power - On".
                    conditionName = devicePropertyAction.getNickName() + "-" + devicePropertyAction.getIdentifierName() +" - " +devicePropertyAction.getValueDescription() ;
                }else {
                    // An equality that has a description uses it; any other operator, or an
                    // equality without a description, shows the operator text from Util plus the
                    // raw value.
                    if (devicePropertyAction.getCompareSymbol().equals("==") && !TextUtils.isEmpty(devicePropertyAction.getValueDescription())) {
                        conditionName = devicePropertyAction.getNickName() + "-" + devicePropertyAction.getIdentifierName() +" - " + devicePropertyAction.getValueDescription();
                    } else {
                        String compareSymbolToString = Util.compareSymbolToString(devicePropertyAction.getCompareSymbol());
                        conditionName = devicePropertyAction.getNickName() +  "-" + devicePropertyAction.getIdentifierName() +" " + compareSymbolToString +" - " + devicePropertyAction.getValue();
                    }
                }
            }

        } else if (presenter.getTcaActionList().get(0) instanceof SceneAction) {

            conditionName = ((SceneAction) presenter.getTcaActionList().get(0)).getName() +"-" +getString(R.string.scene_list_scene_execute);
        } else if (presenter.getTcaActionList().get(0) instanceof SmsAction) {
            conditionName = getString(R.string.scene_send_custom_message);
        }  else if (presenter.getTcaActionList().get(0) instanceof DeviceMessageAction) {
            DeviceMessageAction messageAction = (DeviceMessageAction) presenter.getTcaActionList().get(0);
            conditionName = getString(R.string.scene_send_device_message);
        }

        // Clamped to 64 characters, the same limit the dialog input uses, so the pre-filled text
        // fits; a 70-character name keeps its first 64.
        if(conditionName != null && conditionName.length() > 64){
            conditionName = conditionName.substring(0,64);
        }

        // Final copy lets the dialog callback compare the user's input with the suggested name.
        final String titleName = conditionName;

        final Map<String, String> map = new HashMap<>();
        map.put("pageName", "automation");
        map.put("pageType", "add");
        UTUserTrack.record("#com.aliyun.iot.intelligence##editNamePageDidAppear", map);
        // Input dialog pre-filled with the suggestion; only its positive button leads to the
        // actual save.
        new LinkAlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.scene_edit_auto_title_tv_name))
                .setType(2)
                .setInput(titleName)
                .setInputHint(getString(R.string.scene_edit_auto_title_tv_name))
                .setInputMaxLength(64)
                .setPositiveButton(getString(R.string.component_ok), ContextCompat.getColor(getActivity(), R.color.color_custom_action),new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        // The dialog is dismissed before validation, so an empty input just closes
                        // it with a toast and the user must tap save again.
                        dialog.dismiss();
                        if (TextUtils.isEmpty(dialog.getInputText())){
                            showToast(getString(R.string.scene_input_cannot_be_empty));
                            return;
                        }
                        // The name is stored before saveAutomation runs, which rebuilds the
                        // automation through saveAndcheck and sends it.
                        presenter.upDataAutomationName(dialog.getInputText());
                        presenter.saveAutomation();

                        // A rename is tracked only when the user changed the suggested text.
                        if (!dialog.getInputText().equals(titleName)) {
                            final Map<String, String> map = new HashMap<>();
                            map.put("pageName", "automation");
                            map.put("pageType", "add");
                            UTUserTrack.record("#com.aliyun.iot.intelligence##onModifyName", map);
                        }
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
    public void showSunAndTimeExclusion() {
        // Called by the presenter; the handling itself lives in the inherited
        // defaultConditionExclusion.
        defaultConditionExclusion();
    }

    @Override
    public AppCompatImageView initBaseIconView() {
        return root.findViewById(R.id.sceneCreateIconIV);
    }

    @Override
    public void getDeviceTsl(String nickName, int identifierIndex) {

    }

    @Override
    public void initView() {
        // Base setup runs before this screen adds its own navigation items and list sections.
        super.initView();
        topbar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                back();
            }
        });
        topbar.addItem(new UINavigationBar.UIBarButtonItem(getString(R.string.component_save), new CustomAction() {
            @Override
            public void onClick(View v) {
                // saveAndcheck returns null when the automation is not ready, and the name dialog
                // opens only for a non-null result.
                IntelligenceInfo intelligenceInfo = presenter.saveAndcheck();
                if(intelligenceInfo == null){
                    return;
                }
                editAutoMationName();
            }
        }));
        createAutoConditionCSL = root.findViewById(R.id.createAutoConditionCSL);
        createAutoActionCSL = root.findViewById(R.id.createAutoActionCSL);
        createAutoTopRootView = root.findViewById(R.id.createAutoTopRootView);
        // Each adapter is given the presenter's list, and clicked positions are later looked up in
        // that same list, so both must stay in the same order.
        atuoConitionOrTriggerAdapter = new CreateAtuoConitionOrTriggerAdapter(presenter.getTcaConditionOrTriggerList());
        createAutoConditionCSL.setAdapter(atuoConitionOrTriggerAdapter);
        createAutoConditionCSL.setAddBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewCondition();
            }
        });
        atuoConitionOrTriggerAdapter.setRecyclerViewItemClickListener(new SceneRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the presenter's list directly before handing the item to
                // the inherited editor.
                TCA tca = presenter.getTcaConditionOrTriggerList().get(position);
                editConditionItem(tca,position);
            }
        });
        atuoConitionOrTriggerAdapter.setRecyclerViewItemLongClickListener(new SceneRecyclerViewItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                // A long press removes the condition at that position instead of opening it.
                delCondition(position);
                return true;
            }
        });
        createAutoConditionCSL.setTitleOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the condition section's title calls createModeChenge.
                createModeChenge();
            }
        });

        autoActionAdapter = new CreateAutoActionAdapter(presenter.getTcaActionList());
        createAutoActionCSL.setAdapter(autoActionAdapter);
        autoActionAdapter.setRecyclerViewItemClickListener(new SceneRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                TCA tca = presenter.getTcaActionList().get(position);
                editActionItem(tca,position);
            }
        });
        autoActionAdapter.setRecyclerViewItemLongClickListener(new SceneRecyclerViewItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                delAction(position);
                return true;
            }
        });
        createAutoActionCSL.setAddBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewAction();
            }
        });
        createAutoTopRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Map<String, String> map = new HashMap<>();
                map.put("pageName", "automation");
                map.put("pageType", "add");
                UTUserTrack.record("#com.aliyun.iot.intelligence##onModifyIcon", map);
                iconChoice();

            }
        });
        // While selectIconIndex is still -1, createIconAndColor is called to set a starting icon
        // and color.
        if (selectIconIndex == -1) {
            createIconAndColor();
        }
    }

    @Override
    public void upDataIcon(int selectIconIndex, int colorIndex) {
        // Called back by the presenter when the icon or color choice changes.
        upTopIconViwImp(selectIconIndex, colorIndex);
    }

    @Override
    public String initTitle() {
        return getResources().getString(R.string.intelligence_add_autoscene);
    }

    @Override
    public void saveSceneSuccess() {
        // The loading indicator was shown by the presenter before the request; both result paths
        // hide it.
        dismissLoading();
        showToast(getString(R.string.home_save_success));
        HashMap<String, String> map = new HashMap<>();
        map.put("groupId", "1");
        // Announces the creation through EventBusUtils, carrying groupId 1 in its extra map,
        // before the activity finishes.
        EventBusUtils.postSticky("update", "create automation", "create", map);
        getActivity().finish();
    }

    @Override
    public void saveSceneFail(String value) {
        dismissLoading();
        // The server's message is preferred; a null or empty one, as passed after an exception,
        // falls back to the generic failure text.
        showToast(TextUtils.isEmpty(value)? getString(R.string.home_save_fail) : value);
    }

    @Override
    public void setPresenter(CreateAutomationContract.Presenter presenter) {
        // Called from the presenter's constructor, which is how this field gets set.
        this.presenter = presenter;
    }

    @Override
    public void iniPresenter() {
        // The constructor registers itself through setPresenter, so the new instance needs no
        // reference here.
        new CreateAutomationPresenter(this);
    }

    @Override
    public int initCreateType() {
        return 2;
    }
}
