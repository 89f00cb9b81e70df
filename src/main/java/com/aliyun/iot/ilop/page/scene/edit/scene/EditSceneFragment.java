/*
 * Screen for editing an existing scene. setArguments reads the scene and its home-list position
 * from the bundle. onViewCreated then shows loading and asks the presenter for the scene's
 * details, and the success callback appends the presenter's action list to the host activity's
 * list. Renaming, icon choice, adding or editing actions, saving and deleting all go through the
 * presenter, which reports back through the success and fail callbacks here. A successful save or
 * delete posts a sticky "update" EventBus event and closes the activity. setPresenter and
 * onViewCreated both dereference scene, so the arguments must be set before either runs.
 */
package com.aliyun.iot.ilop.page.scene.edit.scene;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.aliyun.iot.ilop.page.scene.create.SceneBaseCreateActivity;
import com.aliyun.iot.ilop.page.scene.create.scene.AbstractCreateSceneFragment;
import com.aliyun.iot.ilop.page.scene.create.scene.CreateSceneActionAdapter;
import com.aliyun.iot.ilop.page.scene.data.scene.TCA;
import com.aliyun.iot.ilop.page.scene.intelligence.data.SceneExtraData;
import com.aliyun.iot.ilop.page.scene.utils.CustomAction;
import com.aliyun.iot.ilop.page.scene.utils.EventBusUtils;
import com.aliyun.iot.ilop.page.scene.widget.SceneRecyclerViewItemClickListener;
import com.aliyun.iot.ilop.page.scene.widget.SceneRecyclerViewItemLongClickListener;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkBottomDialog;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.modules.api.intelligence.response.Intelligence;
import com.aliyun.iot.modules.api.intelligence.response.ThingAbilityWithTslResponse;
import com.aliyun.iot.ut.UTUserTrack;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class EditSceneFragment extends AbstractCreateSceneFragment<EditSceneContract.Presenter> implements EditSceneContract.View {

    public static final String TAG = "EditSceneFragment";

    public View editSceneNameBtn;

    /**
     * Assigned only in setArguments; setPresenter and onViewCreated read it without a null check.
     */
    public Intelligence scene;

    public String sceneID;

    public String sceneIconUrl;

    /**
     * Passed together with sceneIconUrl to editSceneIconInit when the view is built.
     */
    public String scneneIconColor;

    /**
     * Position of the scene in the home data, taken from SceneExtraData; it stays -1 when the
     * bundle carries no extra data, and then delSceneSuccess posts no position.
     */
    public int sceneHomeDataIndex = -1;

    public TextView editSceneDelTv;

    public TextView editSceneNameTv;

    @Override
    public void allActionInvalid() {
        // Offers to delete the scene once every action is invalid. Cancel only dismisses the
        // dialog; OK shows loading and asks the presenter to delete, and the result comes back
        // through delSceneSuccess or delSceneFail.
        new LinkAlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.scene_edit_scene_invalid))
                .setNegativeButton(getString(R.string.component_cancel),
                        ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_custom_action),
                        new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(R.string.component_ok),
                        ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_custom_action),
                        new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog dialog) {
                                dialog.dismiss();
                                showLoading();
                                presenter.delScene();
                            }
                        })
                .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
                .create().show();
    }

    @Override
    public void delSceneFail(String s) {
        dismissLoading();
        // A null or empty message falls back to the generic delete-failure text.
        if (TextUtils.isEmpty(s)) {
            s = getString(R.string.home_delete_group_fail);
        }
        showToast(s);
    }

    @Override
    public void delSceneSuccess() {
        dismissLoading();
        showToast(getString(R.string.home_delete_group_success));
        // Data stays null when the position is unknown; otherwise, for index 3, it becomes
        // {position=3, groupId="0"}.
        Map<String, Object> data = null;
        if (sceneHomeDataIndex != -1) {
            data = new HashMap<>();
            data.put("position", sceneHomeDataIndex);
            data.put("groupId", "0");
        }
        // Posted sticky, so a subscriber that registers after this screen closes still receives
        // the delete event.
        EventBusUtils.postSticky("update", "delete scene", "delete", data);
        // Throws if the fragment is no longer attached to an activity.
        Objects.requireNonNull(getActivity()).finish();
    }

    @Override
    public void editSceneName() {

        // Shortens the pre-filled name to 64 characters to match setInputMaxLength(64); a
        // 70-character title is pre-filled with its first 64 characters.
        final String titleName = title.length() > 64 ? title.substring(0, 64) : title;

        Map<String, String> arg = new HashMap<>();
        arg.put("pageName", "scene");
        arg.put("pageType", "edit");
        UTUserTrack.record("#com.aliyun.iot.intelligence##editNamePageDidAppear", arg);

        new LinkAlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.scene_edit_scene_title_tv_name))
                .setType(2)
                .setInput(titleName)
                .setInputHint(getString(R.string.scene_edit_scene_title_tv_name))
                .setInputMaxLength(64)
                .setPositiveButton(getString(R.string.component_ok), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        // The dialog is dismissed before validation, so empty input closes it with
                        // a toast and leaves the title unchanged.
                        dialog.dismiss();
                        if (TextUtils.isEmpty(dialog.getInputText())) {
                            showToast(getString(R.string.scene_input_cannot_be_empty));
                            return;
                        }
                        // Marks the scene as modified, then keeps the stored title, the
                        // presenter's name, the top bar and the name label in step.
                        isEdit = true;
                        title = dialog.getInputText();
                        presenter.upDataSceneName(title);
                        topbar.setTitle(title);
                        editSceneNameTv.setText(title);
                        // The modify-name event is recorded only when the confirmed text differs
                        // from the value that was pre-filled.
                        if (!dialog.getInputText().equals(titleName)) {
                            Map<String, String> arg = new HashMap<>();
                            arg.put("pageName", "scene");
                            arg.put("pageType", "edit");
                            UTUserTrack.record("#com.aliyun.iot.intelligence##onModifyName", arg);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.component_cancel), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void getDeviceTsl(String iotid) {
        // Only forwards the request; the presenter answers through getDeviceTslSuccess or
        // getDeviceTslFail.
        presenter.getDeviceTsl(iotid);
    }

    @Override
    public void getDeviceTslFail() {
        dismissLoading();
        showToast(getString(R.string.component_load_error));
    }

    @Override
    public void getDeviceTslSuccess(ThingAbilityWithTslResponse response) {
        dismissLoading();
        // Skips all work when the result arrives while the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        // Caches the response on the host activity under the edited action's iotId, with type 2,
        // before the property editor opens. The step is skipped when the host is gone.
        SceneBaseCreateActivity createSceneActivity = (SceneBaseCreateActivity) getActivity();
        if (createSceneActivity != null) {
            createSceneActivity.addThingAbilityWithTsl(editDeviceAction.getIotId(), 2, response);
        }
        editDeviceProperAction(response, createSceneActivity);
    }

    @Override
    public int getLayoutID() {
        return R.layout.scene_fragment_edit_scene_layout;
    }

    @Override
    public void getSceneInfoFail() {
        dismissLoading();
        showToast(getString(R.string.component_load_error));
    }

    @Override
    public void getSceneInfoSuccess() {
        dismissLoading();
        if (getActivity() != null) {
            SceneBaseCreateActivity createSceneActivity = (SceneBaseCreateActivity) getActivity();
            // Appends to the activity's list rather than replacing it. The adapter was built on
            // presenter.getTcaList() in initView, so notifyDataSetChanged redraws that shared
            // list.
            createSceneActivity.getActionList().addAll(presenter.getTcaList());
            actionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void iniPresenter() {
        // The presenter is created with this view; the presenter field itself is assigned in
        // setPresenter.
        new EditScenePresenter(this);
    }

    @Override
    public AppCompatImageView initBaseIconView() {
        return root.findViewById(R.id.sceneCreateIconIV);
    }

    @Override
    public String initTitle() {
        // Returns the name copied from the scene in setArguments, or the latest name confirmed in
        // the rename dialog.
        return title;
    }

    @Override
    public void initView() {
        // Base setup runs first; the lookups below use root and topbar and reassign base fields to
        // this layout's views.
        super.initView();
        editSceneNameBtn = root.findViewById(R.id.editSceneNameBtn);
        editSceneDelTv = root.findViewById(R.id.editSceneDelTv);
        topbar.setNavigationBackAction(this::onNavigationBack);
        editSceneNameTv = root.findViewById(R.id.editSceneNameTv);
        // Replaces the base action list view with the one in the edit layout, so later adapter and
        // add-button setup target it.
        createSceneActionCSL = root.findViewById(R.id.editSceneActionCSL);

        createSceneTopIconView = root.findViewById(R.id.createSceneTopIconView);
        createSceneTopIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> arg = new HashMap<>();
                arg.put("pageName", "scene");
                arg.put("pageType", "edit");
                UTUserTrack.record("#com.aliyun.iot.intelligence##onModifyIcon", arg);
                iconChoice();
            }
        });

        // The adapter and the item-click handler index the same presenter list, so a position
        // always maps to the TCA shown.
        actionAdapter = new CreateSceneActionAdapter(presenter.getTcaList());
        createSceneActionCSL.setAdapter(actionAdapter);

        // Save delegates to the presenter; the outcome arrives through upDataSceneSuccess or
        // upDataSceneFail.
        topbar.addItem(new UINavigationBar.UIBarButtonItem(getString(R.string.component_save), new CustomAction() {
            @Override
            public void onClick(View view) {
                presenter.saveScene();
            }
        }));

        createSceneActionCSL.setAddBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewAction();
            }
        });

        actionAdapter.setRecyclerViewItemClickListener(new SceneRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //点击事件
                TCA tca = presenter.getTcaList().get(position);
                editActionItem(tca, position);
            }
        });

        actionAdapter.setRecyclerViewItemLongClickListener(new SceneRecyclerViewItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                //长按删除
                delAction(position);
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });

        // The name label and icon are filled from the values copied in setArguments.
        editSceneNameTv.setText(title);
        editSceneIconInit(scneneIconColor, sceneIconUrl);

        editSceneDelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bottom-sheet confirmation that takes the same delete path as the OK button in
                // allActionInvalid.
                new LinkBottomDialog
                        .Builder(getActivity())
                        .setTitle(getString(R.string.scene_edit_scene_del_dialog_title))
                        .setPositiveButton(getString(R.string.ali_sdk_openaccount_text_delete), new LinkBottomDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkBottomDialog dialog) {
                                dialog.dismiss();
                                showLoading();
                                presenter.delScene();
                            }
                        }).setNegativeButton(getString(R.string.component_cancel), new LinkBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkBottomDialog dialog) {
                        dialog.dismiss();
                    }
                }).setPositiveButtonColor(ContextCompat.getColor(getActivity(), R.color.color_custom_action))
                        .setNegativeButtonColor(ContextCompat.getColor(getActivity(), R.color.color_custom_action)).create().show();
            }
        });

        editSceneNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSceneName();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any loading indicator still showing when the fragment is destroyed.
        dismissLoading();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading indicator is cleared by getSceneInfoSuccess or getSceneInfoFail.
        showLoading();
        presenter.setScene(scene);
        // The flag is true when the scene has a null or empty catalogId.
        presenter.getSceneInfo(sceneID, TextUtils.isEmpty(scene.catalogId));
    }

    @Override
    public void sceneInvalid() {
        showToast(getString(R.string.scene_device_invalid_tips));
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            // The position is taken only when the extra data is present; otherwise
            // sceneHomeDataIndex keeps -1.
            SceneExtraData sceneExtraData = (SceneExtraData) args.getSerializable("CREATE_SCENE_DATA_EXTRA_KEY");
            if (sceneExtraData != null) {
                sceneHomeDataIndex = sceneExtraData.position;
            }
            // The scene is dereferenced at once, so a bundle without this key fails here.
            scene = (Intelligence) args.getSerializable("CREATE_SCENE_DATA_KEY");
            title = scene.name;
            sceneID = scene.id;
            sceneIconUrl = scene.icon;
            scneneIconColor = scene.iconColor;
        }
    }

    @Override
    public void upDataSceneFail(String msg) {
        dismissLoading();
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.home_save_fail);
        }
        showToast(msg);
    }

    @Override
    public void upDataSceneSuccess() {
        // Unlike a delete, a save posts the sticky update with no extra data before the activity
        // closes.
        dismissLoading();
        showToast(getString(R.string.home_save_success));
        EventBusUtils.postSticky("update", "edit scene");
        Objects.requireNonNull(getActivity()).finish();
    }

    @Override
    public int initCreateType() {
        // Constant create type 3 reported for this editing screen.
        return 3;
    }

    @Override
    public void setPresenter(EditSceneContract.Presenter presenter) {
        this.presenter = presenter;
        // Seeds the presenter with the scene's stored name; this needs scene to have been set by
        // setArguments.
        this.presenter.upDataSceneName(scene.name);
    }

    private void onNavigationBack(View view){
        // The navigation bar's back action delegates to the base class's back().
        back();
    }

}
