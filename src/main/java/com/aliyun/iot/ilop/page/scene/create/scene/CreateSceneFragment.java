/*
 * Builds a new scene from a list of actions and saves it under a user-chosen name. The presenter's
 * constructor calls setPresenter on this view, and the view then draws on the presenter for the
 * shared action list, for validation and for saving. The save path runs from the top bar's save
 * button to presenter.saveAndcheck, then to a name dialog prefilled from the first action, then to
 * presenter.upDataSceneName and saveScene. The result comes back through saveSceneSuccess or
 * saveSceneFail. On success the view posts a sticky update event and closes the hosting activity.
 */
package com.aliyun.iot.ilop.page.scene.create.scene;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.scene.data.scene.DevicePropertyAction;
import com.aliyun.iot.ilop.page.scene.data.scene.SceneAction;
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

public class CreateSceneFragment extends AbstractCreateSceneFragment<CreateSceneContract.Presenter> implements CreateSceneContract.View {

    public final static String TAG = "CreateSceneFragment";

    @Override
    public int initCreateType() {
        return 1;
    }

    @Override
    public void iniPresenter() {
        // The object from new is not kept here because its constructor hands itself to
        // setPresenter, which stores it in presenter.
        new CreateScenePresenter(this);
    }

    @Override
    public int getLayoutID() {
        return R.layout.scene_fragment_create_scene_layout;
    }

    @Override
    public String initTitle() {
        return getString(R.string.intelligence_add_scene);
    }

    @Override
    public AppCompatImageView initBaseIconView() {
        return root.findViewById(R.id.sceneCreateIconIV);
    }

    @Override
    public void initView() {
        super.initView();

        topbar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View v) {
                back();
            }
        });

        topbar.addItem(new UINavigationBar.UIBarButtonItem(getString(R.string.component_save), new CustomAction() {
            @Override
            public void onClick(View v) {

                //可以保存场景
                IntelligenceInfo scenes = presenter.saveAndcheck();
                // A null result means the scene failed the presenter's check, so no name dialog
                // opens; saveScene later runs saveAndcheck again before sending.
                if(scenes != null){
                    editSceneName();
                }
            }
        }));

        createSceneActionCSL = root.findViewById(R.id.createSceneActionCSL);
        createSceneActionCSL.setAddBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加动作
                addNewAction();
            }
        });
        // The adapter and both item listeners read the same presenter list, so a position from a
        // click indexes the item the adapter drew at that row.
        actionAdapter = new CreateSceneActionAdapter(presenter.getTcaList());
        actionAdapter.setRecyclerViewItemClickListener(new SceneRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                editActionItem(presenter.getTcaList().get(position),position);
            }
        });
        actionAdapter.setRecyclerViewItemLongClickListener(new SceneRecyclerViewItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                delAction(position);
                // Returning true marks the long press as handled once delAction has run.
                return true;
            }
        });

        createSceneActionCSL.setAdapter(actionAdapter);

        createSceneTopIconView = root.findViewById(R.id.createSceneTopIconView);
        createSceneTopIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String,String> map = new HashMap<>();
                map.put("pageName","scene");
                map.put("pageType","add");
                // Records an analytics event for an icon change on the add-scene page before the
                // picker opens.
                UTUserTrack.record("#com.aliyun.iot.intelligence##onModifyIcon",map);

                iconChoice();
            }
        });

        // createIconAndColor runs only while selectIconIndex is still -1, so an icon index already
        // held is not replaced when the view is rebuilt.
        if(selectIconIndex == -1){
            createIconAndColor();
        }
    }


    @Override
    public void setPresenter(CreateSceneContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void saveSceneSuccess(){
        dismissLoading();

        showToast(getString(R.string.home_save_success));

        Map map = new HashMap();
        map.put("groupId","0");
        // A sticky event with groupId "0" is posted before finishing so a subscriber that
        // registers after this screen closes still gets the update.
        EventBusUtils.postSticky("update","create scene","create",map);

        getActivity().finish();
    }

    @Override
    public void saveSceneFail(String msg) {
        dismissLoading();

        // An empty or null message falls back to the generic failure text; the presenter passes
        // null when the request itself fails.
        showToast(TextUtils.isEmpty(msg)?getString(R.string.home_save_fail):msg);
    }

    @Override
    public void editSceneName() {

        // With no actions, only a tip is shown and no dialog opens.
        if (presenter.getTcaList().size() == 0) {
            showToast(getString(R.string.scene_create_scene_save_no_action_tips));
        } else {
            // The default name comes from the first action only, and action types not matched
            // below leave it empty.
            String title = "";
            TCA tca0 = presenter.getActionInTcaList(0);
            if (tca0 instanceof DevicePropertyAction) {

                // For example, nickname "Lamp" and identifier "Power" give "Lamp-Power" when the
                // property type is 2. With symbol "==" and description "On" they give "Lamp-Power
                // - On". With symbol ">" and value 50 they give "Lamp-Power", a space, the text
                // from compareSymbolToString, then " - 50".
                if (((DevicePropertyAction) tca0).getPropertyType() == 2) {
                    title = ((DevicePropertyAction) tca0).getNickName() + "-" + ((DevicePropertyAction) tca0).getIdentifierName();
                } else if (!TextUtils.isEmpty(((DevicePropertyAction) tca0).getCompareSymbol())) {

                    if (!((DevicePropertyAction) tca0).getCompareSymbol().equals("==") || TextUtils.isEmpty(((DevicePropertyAction) tca0).getValueDescription())) {

                        String symbol = Util.compareSymbolToString(((DevicePropertyAction) tca0).getCompareSymbol());
                        title = ((DevicePropertyAction) tca0).getNickName() + "-" + ((DevicePropertyAction) tca0).getIdentifierName() + " " + symbol + " - " + ((DevicePropertyAction) tca0).getValue();
                    } else {
                        title = ((DevicePropertyAction) tca0).getNickName() + "-" + ((DevicePropertyAction) tca0).getIdentifierName() + " - " + ((DevicePropertyAction) tca0).getValueDescription();
                    }

                } else {
                    title = ((DevicePropertyAction) tca0).getNickName() + "-" + ((DevicePropertyAction) tca0).getIdentifierName() + " - " + ((DevicePropertyAction) tca0).getValueDescription();
                }

            } else if (tca0 instanceof SceneAction) {
                // A scene action named "Home" becomes "Home-" followed by the open status text
                // when getSwtichType() is 1, and the close status text otherwise.
                title = ((SceneAction) tca0).getName() + "-";
                if (((SceneAction) tca0).getSwtichType() == 1) {
                    title += AApplication.getInstance().getString(R.string.device_open_status);
                } else {
                    title += AApplication.getInstance().getString(R.string.device_close_status);
                }
            }

            // Cut to 64 characters so the prefilled text fits the dialog's 64-character input
            // limit.
            if( title.length() >64){
                title = title.substring(0,64);
            }

            Map<String,String> map = new HashMap();
            map.put("pageName","scene");
            map.put("pageType","add");
            UTUserTrack.record("#com.aliyun.iot.intelligence##editNamePageDidAppear",map);

            // A final copy of the proposed name, so the listener can tell whether the user changed
            // it.
            String titleName = title;
            new LinkAlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.scene_edit_scene_title_tv_name))
                    .setType(2)
                    .setInput(title)
                    .setInputHint(getString(R.string.scene_edit_scene_title_tv_name))
                    .setInputMaxLength(64)
                    .setPositiveButton(getString(R.string.component_ok), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(LinkAlertDialog dialog) {
                            // The dialog closes before the empty check, so empty input shows a
                            // toast and the user must tap save again to reopen it.
                            dialog.dismiss();

                            if (TextUtils.isEmpty(dialog.getInputText())) {
                                showToast(getString(R.string.scene_input_cannot_be_empty));
                                return;
                            }

                            // The name must be stored before saveScene, because saveScene builds
                            // the scene to send through saveAndcheck.
                            presenter.upDataSceneName(dialog.getInputText());

                            //保存
                            presenter.saveScene();

                            // The name-change event is recorded only when the confirmed text
                            // differs from the proposed default.
                            if(!dialog.getInputText().equals(titleName)){
                                Map<String,String> map = new HashMap();
                                map.put("pageName","scene");
                                map.put("pageType","add");
                                UTUserTrack.record("#com.aliyun.iot.intelligence##onModifyName",map);
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.component_cancel), ContextCompat.getColor(getActivity(), R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(LinkAlertDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }

    @Override
    public void getDeviceTsl(String tsl){

    }
}
