/*
 * Lets the user pick, create or rename a mesh scene, then closes with the pick. initView reads the
 * current scene id from the intent, wires the adapter's three callbacks and has the presenter load
 * the list. The presenter answers through the View methods: sceneListLoadSuccess counts the list
 * and sets statuses before handing it to the adapter. Choosing and creating both end in
 * onItemClick, which returns RESULT_OK. A rename goes through a dialog, the presenter and
 * updateSuccess, which also broadcasts the new name.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.mesh.MeshScenesLocalDataManage;
import com.aliyun.iot.ilop.page.device.mesh.data.JSModel;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesData;
import com.aliyun.iot.ilop.page.device.mesh.data.SceneUpdateMessage;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.meshscene.bone.MeshBoneMessageHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建mesh场景页面
 */
public class CreateMeshScenesActivity extends BaseActivity implements CreateMeshScenesContract.View {


    public UINavigationBar topbar;
    public RecyclerView recyclerView;

    public CreateMeshScenesAdapter adapter;

    //创建presenter
    public CreateMeshScenesContract.Presenter presenter;

    //当前场景的id
    public String sceneId;

    /**
     * Size of the last loaded list, counting its first entry; createScenes compares it with
     * SCENE_COUNT_MAX.
     */
    public int sceneCount;

    /**
     * The list as returned by the presenter; rename positions come from adapter rows, so it must
     * keep the same order as the adapter's copy.
     */
    public  List<MeshScenesData> scenesDataList;

    public static final int SCENE_COUNT_MAX = 12;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_mesh_scenes_layout);
        setAppBarColorWhite();
        initView();
    }

    private void initView() {
        topbar = (UINavigationBar) findViewById(R.id.top_bar);
        topbar.setTitle(getString(R.string.scene_choose_scene));

        //获取当前场景的id
        sceneId = getIntent().getStringExtra("sceneid");

        recyclerView = findViewById(R.id.mesh_scenes_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no rows until the load result reaches sceneListLoadSuccess.
        adapter = new CreateMeshScenesAdapter(null, this, new CreateMeshScenesAdapter.CreateMeshScenesAdapterClickCallBack() {
            @Override
            public void chooseItem(MeshScenesData beaconTask) {
                onItemClick(beaconTask);
            }

            @Override
            public void createScenes() {
                // With 12 loaded entries the check passes and the dialog opens; with 13 only the
                // limit toast is shown.
                if(sceneCount <= SCENE_COUNT_MAX) {
                    // Position -1 with a null id and name marks a create request, because
                    // confirmSceneName creates whenever the id is empty.
                    updateSceneDialog(-1, null, null);
                } else {
                    showToast(getString(R.string.mesh_scenes_scene_count_max_tips));
                }
            }

            @Override
            public void resetName(int position, String sceneId, String sceneName) {
                updateSceneDialog(position, sceneId, sceneName);
            }
        });
        recyclerView.setAdapter(adapter);
        topbar.setNavigationBackAction(view -> onBackClicked(view));
        //创建presenter
        presenter = new CreateMeshScenesPresenter(this);

        initdata();
    }

    private void onBackClicked(View view) {
        back();

    }

    //返回
    private void back() {
        finish();
    }

    private void initdata() {
        //加载列表数据
        presenter.loadScenesList();

    }


    /**
     * 开始跳转
     */
    public static final void startCreateMeshScenes(Activity activity, String sceneid, int RQC) {
        // The id travels under the "sceneid" key that initView reads back; RQC is the request code
        // the caller gets back with the RESULT_OK from onItemClick.
        Intent intent = new Intent(activity, CreateMeshScenesActivity.class);
        intent.putExtra("sceneid", sceneid);
        activity.startActivityForResult(intent, RQC);

    }


    @Override
    public void showLoading() {
        // No loading view is shown once finish has begun, for example after a scene was chosen.
        if (!isFinishing()) {
            LoadingCompact.showLoading(this, ContextCompat.getColor(AApplication.getInstance(),  R.color.color_custom_action));
        }
    }

    @Override
    public void dismissLoading() {
        LoadingCompact.dismissLoading(this);
    }

    //场景列表加载成功回调
    @Override
    public void sceneListLoadSuccess(List<MeshScenesData> scenesList) {
        dismissLoading();
        //更新列表
        scenesDataList = scenesList;
        // A null list counts as zero, which also keeps the loop below from running.
        sceneCount = scenesList == null ? 0 : scenesList.size();
        // Starts at 1, so the first entry never gets a status. A change field other than CONFIG
        // marks the scene as being edited; the USED check runs after it and overwrites that text,
        // so a scene both edited and used shows as in use.
        for (int i=1; i< sceneCount; i++) {
            if(!"CONFIG".equals(scenesList.get(i).getSightTaskPropChange()) || !"CONFIG".equals(scenesList.get(i).getSightTaskObjListChange())) {
                scenesList.get(i).setStatus(AApplication.getInstance().getString(R.string.mesh_scenes_scene_is_editing));
            }

            if("USED".equals(scenesList.get(i).getDescription())) {
                scenesList.get(i).setStatus(AApplication.getInstance().getString(R.string.mesh_scenes_scene_is_use));
            }
        }
        // The adapter copies the list, but the item objects are shared, so the statuses set here
        // appear in its rows.
        adapter.updataList(scenesList);
    }

    //创建场景成功回调
    @Override
    public void createSuccess(String sceneid, int scenesNumber, String scenseName) {
        if(scenesDataList == null) {
            scenesDataList = new ArrayList<>();
        }
        // The new scene is wrapped in a fresh item and selected at once, so a successful create
        // closes the page with it as the result.
        MeshScenesData s = new MeshScenesData();
        s.setSceneNumber(scenesNumber);
        s.setSceneName(scenseName);
        s.setSceneid(sceneid);
        onItemClick(s);
    }

    //修改场景名称成功回调
    @Override
    public void updateSuccess(int position, String name) {
        // With no loaded list there is no item at position, so nothing is updated or sent.
        if(scenesDataList == null) {
            return;
        }
        MeshScenesData data = scenesDataList.get(position);
        if(data != null) {
            data.setSceneName(name);
        }
        adapter.updateItem(position, scenesDataList);
        // EventBus is told only when the renamed scene is the one passed in through the sceneid
        // extra.
        if(TextUtils.equals(data.getSceneid(), sceneId)) {
            SceneUpdateMessage sceneMessage = new SceneUpdateMessage();
            sceneMessage.setType(1);
            sceneMessage.setData(data);
            EventBus.getDefault().post(sceneMessage);
        }
        JSModel jsModel = MeshScenesLocalDataManage.getInstance().getJsModel();
        if(data != null && jsModel != null ) {
            // If the scene numbers match, the message carries the JSModel's identify value and
            // switch number; otherwise an empty identify and switch number -1 are sent.
            if(data.getSceneNumber() == jsModel.getSceneNumber()) {
                MeshBoneMessageHelper.getHelper().sendSceneUpdateMessage(jsModel.getIdentify(), data.getSceneNumber(), jsModel.getSwitchNumber(),
                        data.getSceneid(), data.getSceneName());
            } else {
                MeshBoneMessageHelper.getHelper().
                        sendSceneUpdateMessage("", data.getSceneNumber(), -1, data.getSceneid(), data.getSceneName());
            }

        }

    }


    @Override
    public void showToast(String msg) {
        LinkToast.makeText(this, msg).setGravity(Gravity.CENTER).show();
    }

    /**
     * 选择一项场景后调用
     */
    private void onItemClick(MeshScenesData senescItem) {
        // The result intent is the launching intent unchanged, so the chosen item is passed only
        // through this manager.
        MeshScenesLocalDataManage.getInstance().chooseScene(senescItem);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    //编辑Scene名称的弹窗
    private void updateSceneDialog(int position, String sceneId, String sceneName) {
        // The current name is prefilled, and the save button hands the dialog to confirmSceneName,
        // which decides when it closes.
        LinkAlertDialog mAlertDialog = new LinkAlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.scene_edit_scene_title_tv_name))
                .setInputHint("")
                .setInput(sceneName)
                .setType(2)
                .setNegativeButton(getResources().getString(R.string.component_cancel), ContextCompat.getColor(this, R.color.color_custom_action), dialog -> dialog.dismiss())
                .setPositiveButton(getResources().getString(R.string.component_save), ContextCompat.getColor(this, R.color.color_custom_action), dialog -> {
                    confirmSceneName( sceneName, sceneId, position, dialog);
                }).create();
        InputFilter[] filters = {new InputFilter.LengthFilter(13)};
        mAlertDialog.getInputEt().setFilters(filters);
        mAlertDialog.show();
    }

    private void confirmSceneName(String originName, String sceneId, int position, LinkAlertDialog mAlertDialog) {
        String nameVal = mAlertDialog.getInputText();
        // Returns before dismiss, so the dialog stays open for another try.
        if (TextUtils.isEmpty(nameVal)) {
            LinkToast.makeText(CreateMeshScenesActivity.this, R.string.scene_input_cannot_be_empty).setGravity(Gravity.CENTER).show();
            return;
        }
        // An unchanged name sends no request, but the dialog still closes.
        if (!nameVal.equals(originName)) {
            // An empty id means the dialog came from createScenes; otherwise position indexes
            // scenesDataList to supply the home id for the rename.
            if (TextUtils.isEmpty(sceneId)) {
                //请求接口
                presenter.createSceneName(nameVal);
            }  else {
                //编辑名字
                presenter.resetName(position, scenesDataList.get(position).getHomeId(), sceneId, nameVal);
            }
        }
        mAlertDialog.dismiss();
    }
}
