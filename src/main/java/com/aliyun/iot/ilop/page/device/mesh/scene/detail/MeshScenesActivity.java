/*
 * Edits the tasks of one mesh scene bound to a numbered switch button. onCreate reads the launch
 * JSON, builds a row list (a title row, a tips row, then task rows) and asks the presenter for the
 * scene's saved detail. The presenter answers through loadDataSuccess, loadTaskActionDataSuccess
 * and saveComplete, while adapter callbacks, dialogs and results from the scene, category and
 * device pages edit the row at currentClickTaskPositon. Shared state lives in
 * MeshScenesLocalDataManage: its scene bean and JSModel are read when saving and cleared in
 * onDestroy. Saving checks every task row, hands the list to the presenter and then sends a scene
 * update message for the switch; EventBus events rename the title row or close the page.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.SwitchManager;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.mesh.MeshScenesLocalDataManage;
import com.aliyun.iot.ilop.page.device.mesh.data.CategoryData;
import com.aliyun.iot.ilop.page.device.mesh.data.JSModel;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesData;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesDeviceData;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesTaskData;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesTaskProperData;
import com.aliyun.iot.ilop.page.device.mesh.data.SceneUpdateMessage;
import com.aliyun.iot.ilop.page.device.mesh.data.SendResultBean;
import com.aliyun.iot.ilop.page.device.mesh.scene.category.SelectCategoryActivity;
import com.aliyun.iot.ilop.page.device.mesh.scene.create.CreateMeshScenesActivity;
import com.aliyun.iot.ilop.page.device.mesh.scene.property.EditDevicePropertyDialog;
import com.aliyun.iot.ilop.page.device.mesh.scene.send.SendIngActivity;
import com.aliyun.iot.ilop.page.device.mesh.scene.send.dialog.PreSendTaskToDeviceDialog;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkBottomDialog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.meshscene.bean.DataSpecsBean;
import com.aliyun.iot.meshscene.bean.DataSpecsListBean;
import com.aliyun.iot.meshscene.bean.TaskTaskactionBean;
import com.aliyun.iot.meshscene.bone.MeshBoneMessageHelper;
import com.aliyun.iot.utils.UserHomeCachHelper;

import de.greenrobot.event.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class MeshScenesActivity extends BaseActivity implements MeshScenesContract.View,
                                                                              EditDevicePropertyDialog.OnDialogButtonClickListener {


    public RecyclerView                     meshScenesRV;
    /**
     * Rows shown by the adapter: index 0 is the title row (key -1001), index 1 the tips row (key
     * -1002), and indexes 2 and up are tasks; save and removeTask rely on this layout. Right after
     * initView it holds only the title row.
     */
    public final List<MeshScenesTaskData>      meshScenesTaskData    = new ArrayList<>();
    /**
     * Created in onCreate before initView fills it; the adapter is built from the rows this holds.
     */
    public MeshScenesData                      meshScenesData;
    public MeshScenesAdapter                   scenesAdapter;
    public EditDevicePropertyDialog            editDevicePropertyDialog;
    /**
     * Index of the row the user last acted on; sureProperty and the device-selection result in
     * onActivityResult write to this row, so it must be set before the dialog or page opens.
     */
    public int                                 currentClickTaskPositon;
    public UINavigationBar                     topbar;
    /**
     * Empty when the scene has not been saved yet, which decides the branch in onSaveClick and
     * showScenesChengeTips; replaced when a scene comes back on request code 1.
     */
    public String sceneId;
    /**
     * Both default to 0 in onCreate when the launch JSON lacks them, and stay null when no launch
     * JSON arrived at all.
     */
    public Integer sceneNumber;
    public Integer switchNumber;
    /**
     * Set once the user confirms editing a used scene in showScenesTips, so later edits skip the
     * prompt; reset when a new scene is picked on request code 1.
     */
    public boolean                             isNoShowUsed          = false;

    //设备标识
    public String                             identify;

    /**
     * Maximum task rows; addTaskImp adds two to this to cover the title and tips rows.
     */
    public static final int                   TASK_LIMIT_COUNT = 5;
    public MeshScenesContract.Presenter presenter;

    private void onBackClick(View view){
        back();
    }
    /**
     * System back does not finish directly; like the navigation back action, it asks whether to
     * save first.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    private void addTaskImp() {
        // Grows the list while it has fewer than 7 rows, which is 5 tasks after the two header
        // rows; with 7 rows (title, tips, 5 tasks) the limit toast shows instead.
        if(meshScenesTaskData.size() < TASK_LIMIT_COUNT + 2){
            meshScenesTaskData.add(new MeshScenesTaskData());
            update();
        }else{
            LinkToast.makeText(MeshScenesActivity.this, getString(R.string.mesh_scenes_add_job_max_tips))
                    .setGravity(Gravity.CENTER)
                    .show();
        }
    }

    /**
     * With no scene chosen yet, sends scene number 0 with an empty id and name for this switch and
     * closes without any checks; otherwise it checks and saves with the send prompt.
     */
    private void onSaveClick(View view) {
        ALog.d("MeshScenes", "save");
        if(TextUtils.isEmpty(sceneId)) {//之前的sceneId为空，没保存过
            MeshBoneMessageHelper.getHelper()
                                 .sendSceneUpdateMessage(identify,
                                                         0,
                                                         switchNumber,
                                                         "",
                                                         "");
            finish();
        }else{
            complete();
        }
    }

    /**
     * Every back path leads to the save prompt rather than finishing.
     */
    private void back() {
        showSaveSceneTips();
    }

    /**
     * Marker row with key -1002 that sits at index 1.
     */
    private MeshScenesTaskData buildSceneTips() {
        MeshScenesTaskData meshScenesTaskData = new MeshScenesTaskData();
        meshScenesTaskData.setKey(-1002);
        return meshScenesTaskData;
    }

    /**
     * Marker row with key -1001 that sits at index 0 and holds the scene name; updateSceneMessage
     * finds it by this key.
     */
    private MeshScenesTaskData buildSceneTitle(String sceneName) {
        MeshScenesTaskData meshScenesTaskData = new MeshScenesTaskData();
        meshScenesTaskData.setKey(-1001);
        meshScenesTaskData.setTaskName(sceneName);
        return meshScenesTaskData;
    }

    /**
     * Starts the send progress page; the PreSendTaskToDeviceDialog shown in saveComplete calls
     * this.
     */
    private void openSendIngActivity(View v){
        Intent              intent;
        intent = new Intent(MeshScenesActivity.this,SendIngActivity.class);
        startActivity(intent);
    }


    /**
     * Opens the property dialog with no preselected entry; its confirm button calls sureProperty
     * on this activity.
     */
    private  void chooseProperty(List<TaskTaskactionBean>propertyDataList){
        editDevicePropertyDialog = new EditDevicePropertyDialog(MeshScenesActivity.this, propertyDataList);
        editDevicePropertyDialog.setListener(this);
        editDevicePropertyDialog.show();
    }

    /**
     * Replaces the properties of the row at currentClickTaskPositon with the dialog's choices and
     * refreshes the list.
     */
    @Override
    public void sureProperty(List<MeshScenesTaskProperData> property) {
       meshScenesTaskData.get(currentClickTaskPositon).setProperDataList(property);
       update();
    }

    /**
     * Save path of the Complete button: checks the rows, then the presenter saves with type 1, so
     * saveComplete also shows the send prompt.
     */
    private void complete() {
        ALog.d("MeshScenes", "save");
        save(1);
    }


    /**
     * Returns the index of the first property whose identifier is in SwitchManager's switch list,
     * or 0 when none is; e.g. identifiers [brightness, powerstate] with only powerstate listed
     * give 1.
     */
    private  int getSwitchPosition(List<TaskTaskactionBean>propertyDataList){
        int currentSwitchType = 0;
        for(int i = 0;i < propertyDataList.size();i ++){
            if ((SwitchManager.getSwitchList().contains(propertyDataList.get(i).getIdentifier()))){
                currentSwitchType= i;
                break;
            }
        }
        return  currentSwitchType;
    }

    /**
     * Resets the rows to the title row alone, showing the not-set text, and creates the presenter;
     * it must run after meshScenesData exists and before initViewData, which hands
     * meshScenesData's rows to the adapter.
     */
    private void initView() {
        meshScenesTaskData.clear();
        meshScenesTaskData.add(buildSceneTitle(getString(R.string.device_home_notset)));
        meshScenesData.setMeshScenesTaskData(meshScenesTaskData);
        presenter = new MeshScenesPresenter(this);
    }

    /**
     * Binds the adapter and its callbacks. Each editing callback checks whether the stored scene
     * bean is marked USED and, if so, runs its action through the confirmation in showScenesTips
     * first.
     */
    private void initViewData(){
        meshScenesRV.setLayoutManager(new LinearLayoutManager(MeshScenesActivity.this));
        scenesAdapter = new MeshScenesAdapter(MeshScenesActivity.this, meshScenesData.getMeshScenesTaskData());
        meshScenesRV.setAdapter(scenesAdapter);
        scenesAdapter.setClickCallBack(new MeshScenesAdapter.MeshScenesAdapterClickCallBack() {
            @Override
            public void onSceneNameItemClick() {
                showScenesChengeTips();
            }

            @Override
            public void onAddTask() {
                final MeshScenesData sceneBean = MeshScenesLocalDataManage.getInstance()
                                                                          .getSightBean();
                // With no stored scene bean, the task is added without any prompt.
                if (sceneBean != null && isNeedShowUsedTips(sceneBean.getDescription())) {
                    showScenesTips(dialog -> addTaskFromDialog(dialog));
                } else {
                    addTaskImp();
                }
            }

            @Override
            public void onDelTask(final int position,String content) {
                final MeshScenesData sceneBean = MeshScenesLocalDataManage.getInstance()
                                                                          .getSightBean();
                if(isNeedShowUsedTips(sceneBean.getDescription())) {
                    showScenesTips(dialog -> deleteTaskFromDialog(position,dialog));
                }else{
                    showDelTaskTips(position);
                }
            }

            // These helpers adapt the confirmation callback's signature to the plain action;
            // showScenesTips has already dismissed the dialog before calling them.
            private void deleteTaskFromDialog(int position, LinkAlertDialog dialog){
                showDelTaskTips(position);
            }
            private void addTaskFromDialog(LinkAlertDialog dialog){
                addTaskImp();
            }

            @Override
            public void onAddTaskDevice(final int position, String objType, final int categoryKey) {
                // The current rows are stored in the shared manager before leaving for the device
                // page.
                MeshScenesLocalDataManage.getInstance().save(meshScenesData.getMeshScenesTaskData());
                //前往任务选择设备页面，
                currentClickTaskPositon = position;
                final MeshScenesData sceneBean = MeshScenesLocalDataManage.getInstance()
                                                                          .getSightBean();
                if(isNeedShowUsedTips(sceneBean.getDescription())) {
                    showScenesTips(dialog -> chooseDeviceFromDialog(position, objType, categoryKey, dialog));
                }else{
                     chooseDevice(position, objType, categoryKey);
                }
            }


            @Override
            public void onAddOrChengeTaskPropery(final int position,String content) {
                // The row is recorded first so that sureProperty writes to it once the dialog is
                // confirmed.
                currentClickTaskPositon = position;
                final MeshScenesData sceneBean = MeshScenesLocalDataManage.getInstance()
                                                                          .getSightBean();
                if(isNeedShowUsedTips(sceneBean.getDescription())) {
                    showScenesTips(dialog -> queryTaskActionFromDialog(position, content, dialog));
                }else{
                    // A null value makes loadTaskActionDataSuccess open the dialog without
                    // preselection.
                    queryTaskAction(position,content,null);
                }
            }

            @Override
            public void onTaskProperyChenge(final int position,String properKey,String properValue) {
                currentClickTaskPositon = position;
                final MeshScenesData sceneBean = MeshScenesLocalDataManage.getInstance()
                                                                          .getSightBean();
                if(isNeedShowUsedTips(sceneBean.getDescription())) {
                    showScenesTips(dialog -> queryTaskActionWithValueFromDialog(position, properKey,properValue, dialog));
                }else{
                    // Passing the value makes loadTaskActionDataSuccess preselect the matching
                    // property.
                    queryTaskAction(position,properKey,properValue);
                }
            }

            @Override
            public void onPreviewTask(final int position,final String content,String deviceName) {
                // The success toast is posted 1000 ms later on the main thread without waiting for
                // the preview's outcome; the content string fills the placeholder.
                presenter.onPreviewTask(meshScenesTaskData.get(position));
                ThreadPool.MainThreadHandler.getInstance().post(() -> showPreviewSuccessTips(content),1000L);
            }

            private void queryTaskActionFromDialog(int position,String content, LinkAlertDialog dialog){
                queryTaskAction(position,content,null);
            }

            private void queryTaskActionWithValueFromDialog(int position, String properKey,String properValue, LinkAlertDialog dialog){
                queryTaskAction(position,properKey,properValue);
            }

            private void showPreviewSuccessTips(String deviceName) {
                final String showText = String.format(AApplication.getInstance().getString(R.string.mesh_scenes_preview_job_success_tips), deviceName);
                showToast(showText);
            }

            private void chooseDeviceFromDialog(int position, String objType, int categoryKey, LinkAlertDialog dialog){
                chooseDevice(position, objType, categoryKey);
            }

            private void chooseDevice(int position,String objType,int categoryKey) {
                // A categoryKey of 0 reopens device selection within the row's current category,
                // passing its name, image, key, devices and relation type; any other key opens
                // category selection with request code 2, whose result onActivityResult writes
                // into the row.
                if(categoryKey == 0){
                    // Guards against a position past the end of a shrunk row list; in that case
                    // only a log line results.
                    if(meshScenesData.getMeshScenesTaskData().size() > currentClickTaskPositon) {
                        CategoryData categoryData = new CategoryData();
                        categoryData.setCategoryName(meshScenesTaskData.get(currentClickTaskPositon).getProductName());
                        categoryData.setCategoryImage(meshScenesTaskData.get(currentClickTaskPositon).getTaskIconUrl());
                        categoryData.setCategoryKey(meshScenesTaskData.get(currentClickTaskPositon).getCategoryKey());
                        SelectCategoryActivity.goToCategoryDevice(MeshScenesActivity.this,categoryData,
                                                                  meshScenesTaskData.get(currentClickTaskPositon).getDeviceDataList(),
                                                                  position,
                                                                  String.valueOf(objType),
                                                                  meshScenesTaskData.get(currentClickTaskPositon).getObjRelType());
                    }else {
                        Log.i("MeshScenesTag","meshScenesData.getMeshScenesTaskData() size == " + meshScenesData.getMeshScenesTaskData().size());
                    }
                }else{
                    SelectCategoryActivity.startSelectCategoryAct(MeshScenesActivity.this,position,2);
                }
            }
            /**
             * 是否需要显示使用后编辑的提示
             */
            private boolean isNeedShowUsedTips(String sceneid){
                if(isNoShowUsed) {
                    return false;
                }else{
                    return  "USED".equals(sceneid);
                }
            }

        });
    }

    /**
     * Pushes the field's rows into meshScenesData and the adapter; call it after each change to
     * the rows so the list on screen matches them.
     */
    private void update() {
        meshScenesData.setMeshScenesTaskData(meshScenesTaskData);
        scenesAdapter.updateList(meshScenesData.getMeshScenesTaskData());
    }

    /**
     * Checks the rows and saves with type 0, so saveComplete sends only the update message,
     * without the send prompt.
     */
    private boolean onlySave(){
        return  save(0);
    }

    /**
     * Opens scene creation with request code 1; the chosen scene comes back through
     * onActivityResult.
     */
    private void openCreateMeshScenes(){
        CreateMeshScenesActivity.startCreateMeshScenes(MeshScenesActivity.this,sceneId,1);
    }

    /**
     * Asks the presenter for the actions of the row's category; the answer arrives in
     * loadTaskActionDataSuccess with the same position and value.
     */
    private  void queryTaskAction(int postion,String id,String properValue){
        presenter.taskActionQuery(meshScenesTaskData.get(postion).getCategoryKey(),id,meshScenesData.getMeshScenesTaskData().get(postion),postion,properValue);
    }

    @Override
    public void loadTaskActionDataSuccess(List<TaskTaskactionBean> propertyDataList,int postion,String properValue) {
        Log.d("BaseActivity", "loadTaskActionDataSuccess: ");
        // An empty value means a fresh choice; otherwise the dialog opens with the row's saved
        // properties and one entry preselected.
        if(TextUtils.isEmpty(properValue)) {
            chooseProperty(propertyDataList);
        }else{
            taskProperyByPosition(propertyDataList, postion, properValue);
        }
    }

    /**
     * 保存方式
     * @param type 0是只保存，1是保存后弹出下发提示
     * @return 校验通过并已提交保存时为true
     */
    private boolean save(int type){
        // Walks task rows from index 2 and names each by its task number (row 2 becomes task 1).
        // It stops at the first row with no devices or no properties, toasts and returns false
        // without calling the presenter. Rows checked before that failure keep their new names.
        final List<MeshScenesTaskData>  meshScenesTaskData = meshScenesData.getMeshScenesTaskData();
        for(int i = 2;i < meshScenesTaskData.size();i ++){
            meshScenesTaskData.get(i).setTaskName(String.format(getString(R.string.mesh_scenes_job_name),i - 1));
            if(meshScenesTaskData.get(i).getDeviceCount() == 0){
                showToast(AApplication.getInstance().getString(R.string.mesh_scene_save_tips_message));
                return false;
            }
            else if(meshScenesTaskData.get(i).getProperDataList() == null || meshScenesTaskData.get(i).getProperDataList().size() == 0) {
                showToast(AApplication.getInstance().getString(R.string.mesh_scenes_please_add_task_tips));
                return false;
            }
        }
        // The presenter reports back through saveComplete with the same type.
        presenter.save(meshScenesData.getMeshScenesTaskData(),type);
        return true;
    }

    public static final void startMeshScenesActivty(Context context,String sceneid,String buttonId,String buttonName){
        if(context != null){
            Intent intent = new Intent(context,MeshScenesActivity.class);
            intent.putExtra("sceneID",sceneid);
            intent.putExtra("buttonId",buttonId);
            intent.putExtra("buttonName",buttonName);
            // onCreate reads the panel's "data" JSON, where the button is the switch's key. A scene
            // loads only by its id and number, and this starter has no number, so the scene is
            // picked on the page.
            final JSONObject data = new JSONObject();
            // onCreate reads this with getInteger, so buttonId needs to be numeric text.
            data.put("switchNumber",buttonId);
            intent.putExtra("data",data.toJSONString());
            context.startActivity(intent);
        }
    }

    /**
     * Layout for a scene with no tasks: the title with the scene name, the tips row, and one blank
     * task so the user has a row to fill in.
     */
    private void showEmptyTask(String sceneName){

        if(meshScenesTaskData != null && meshScenesTaskData.size() > 0){
            meshScenesTaskData.clear();
        }
        meshScenesTaskData.add(buildSceneTitle(sceneName));
        meshScenesTaskData.add(buildSceneTips());
        // The local name hides the field, hence this. on the next line.
        MeshScenesTaskData meshScenesTaskData = new MeshScenesTaskData();
        this.meshScenesTaskData.add(meshScenesTaskData);
    }
    @Override
    public void loadDataSuccess(List<MeshScenesTaskData> scenesTaskDatas){
       // The scene name comes from the shared scene bean, not from the task data.
       final String sceneName = MeshScenesLocalDataManage.getInstance().getSightBean().getSceneName();
       if(scenesTaskDatas == null || scenesTaskDatas.size() == 0) {
           showEmptyTask(sceneName);
           update();
           return;
       }

        // Each saved property is matched to the task's action list by identifier to fill in its
        // display name and value text; the first matching action ends the inner search.
        for (int i = 0; i < scenesTaskDatas.size(); i++) {
            for(int k = 0;k < scenesTaskDatas.get(i).getProperDataList().size();k ++) {
                if(scenesTaskDatas.get(i).getActionList() != null) {
                    for (int l = 0; l < scenesTaskDatas.get(i).getActionList().size(); l++) {
                        if(scenesTaskDatas.get(i)
                            .getActionList()
                            .get(l)
                            .getIdentifier()
                            .equals(scenesTaskDatas.get(i).getProperDataList().get(k).getProperKey())) {
                            scenesTaskDatas.get(i).getProperDataList().get(k).setProperName(scenesTaskDatas.get(i).getActionList().get(l).getName());
                            final DataSpecsBean dataSpecsBean = scenesTaskDatas.get(i).getActionList().get(l).getDataSpecs();
                            final List<DataSpecsListBean> dataSpecsListBeans = scenesTaskDatas.get(i)
                                                                                              .getActionList()
                                                                                              .get(l)
                                                                                              .getDataSpecsList();
                            // For typed specs the display text is the raw value plus the unit, and
                            // INT values stored as text become ints; e.g. "50" with unit % gives
                            // the text 50% and the value 50, while text that does not parse
                            // becomes 0.
                            if(dataSpecsBean != null) {
                                scenesTaskDatas.get(i).getProperDataList().get(k).setProperValueName(scenesTaskDatas.get(i).getProperDataList().get(k).getProperValue() + dataSpecsBean.getUnit());
                                if("INT".equalsIgnoreCase(dataSpecsBean.getDataType())){
                                    if(scenesTaskDatas.get(i).getProperDataList().get(k).getProperValue() instanceof String){
                                        int value = 0;
                                        try {
                                            value = Integer.parseInt(scenesTaskDatas.get(i).getProperDataList().get(k).getProperValue().toString());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ALog.e("MeshScenesManager","Integer.parseInt Exception 1");
                                        }
                                        scenesTaskDatas.get(i).getProperDataList().get(k).setProperValue(value);
                                    }
                                }

                            }

                            // For enumerated specs the value is read as an int (text is parsed;
                            // any other type or a parse failure gives 0). Where it equals an
                            // entry's value, it takes that entry's name; e.g. "1" against entries
                            // 0 Off and 1 On shows On and stores 1.
                            if(dataSpecsListBeans != null && dataSpecsListBeans.size() > 0){
                                for(int j = 0;j < dataSpecsListBeans.size(); j ++){
                                    int currentProperValue;
                                    if(scenesTaskDatas.get(i).getProperDataList().get(k).getProperValue() instanceof  Integer) {
                                        currentProperValue = (int) scenesTaskDatas.get(i).getProperDataList().get(k).getProperValue();
                                    }else{
                                        currentProperValue = 0;
                                        try {
                                            currentProperValue = Integer.parseInt((String) scenesTaskDatas.get(i).getProperDataList().get(k).getProperValue());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ALog.e("MeshScenesManager","Integer.parseInt Exception 2");
                                        }
                                    }
                                    if(currentProperValue == dataSpecsListBeans.get(j).getValue()){
                                        scenesTaskDatas.get(i).getProperDataList().get(k).setProperValueName(dataSpecsListBeans.get(j).getName());
                                        scenesTaskDatas.get(i).getProperDataList().get(k).setProperValue(currentProperValue);
                                    }

                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Rebuilds the rows as title, tips, then the loaded tasks, replacing any earlier rows.
        meshScenesTaskData.clear();
        meshScenesTaskData.add(buildSceneTitle(sceneName));
        meshScenesTaskData.add(buildSceneTips());
        meshScenesTaskData.addAll(scenesTaskDatas);
        update();
    }

    /**
     * Preselects the action whose identifier equals properValue, falling back to the first
     * switch-list action, and passes the row's saved properties so the dialog shows them; with an
     * empty action list the dialog opens with neither.
     */
    private void taskProperyByPosition(List<TaskTaskactionBean>propertyDataList, int postion, String properValue) {
        editDevicePropertyDialog = new EditDevicePropertyDialog(MeshScenesActivity.this, propertyDataList);
        editDevicePropertyDialog.setListener(this);
        if (propertyDataList != null && propertyDataList.size() > 0) {
            List<MeshScenesTaskProperData> datas = meshScenesData.getMeshScenesTaskData().get(postion).getProperDataList();
            int selectTempPostion = 0;
            if(!TextUtils.isEmpty(properValue)) {
                boolean foundSelectTemp = false;
                for (int i = 0; i < propertyDataList.size(); i++) {
                    if (propertyDataList.get(i).getIdentifier().equals(properValue)) {
                        selectTempPostion = i;
                        foundSelectTemp = true;
                        break;
                    }
                }
                // No identifier matched, so the switch action is preselected, as with an empty
                // value.
                if(!foundSelectTemp){
                     selectTempPostion =  getSwitchPosition(propertyDataList);
                }
            }else{
                selectTempPostion =  getSwitchPosition(propertyDataList);
            }
            editDevicePropertyDialog.setProperDatas(datas,selectTempPostion);
        }
        editDevicePropertyDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,@Nullable Intent data) {

        // Request code 1 returns from scene creation. The chosen scene is read from the shared
        // manager's bean, not from the result intent, which only needs to be non-null.
        if (requestCode == 1){
            if (resultCode == Activity.RESULT_OK){
                if (data!=null) {
                    // A newly chosen scene needs a fresh confirmation before editing if it is in
                    // use.
                    isNoShowUsed = false;
                    final MeshScenesData meshScenesData = MeshScenesLocalDataManage.getInstance().getSightBean();
                    meshScenesTaskData.clear();
                    sceneId = meshScenesData.getSceneid();
                    // Without an id only the title row remains; with one, the detail request
                    // refills the rows through loadDataSuccess.
                    if(TextUtils.isEmpty(meshScenesData.getSceneid())) {
                        meshScenesTaskData.add(buildSceneTitle(getString(R.string.device_home_notset)));
                        update();
                    }else{
                        sceneNumber = meshScenesData.getSceneNumber();
                        presenter.getSceneDetail(UserHomeCachHelper.userSelectHomeId(),meshScenesData.getSceneid(),meshScenesData.getSceneNumber());
                    }
                }
            }
        }else if(requestCode == 2){
            // Request code 2 returns from category and device selection and writes into the row at
            // currentClickTaskPositon.
            if (resultCode == Activity.RESULT_OK){
                if (data != null) {
                    int deviceChooseCount = data.getIntExtra("chooseDeviceCount",0);
                    String categoryName = data.getStringExtra("CategoryName");
                    String categoryImage = data.getStringExtra("CategoryImage");
                    // This category key extra becomes the row's category key.
                    String taskName = data.getStringExtra("categoryKey");
                    String objRelType = data.getStringExtra("objRelType");
                    String deviceJsonList = data.getStringExtra("deviceList");
                    MeshScenesTaskData currentSelectTaskData = meshScenesTaskData.get(currentClickTaskPositon);
                    currentSelectTaskData.setObjRelType(objRelType);
                    currentSelectTaskData.setProductName(categoryName);
                    currentSelectTaskData.setTaskIconUrl(categoryImage);
                    currentSelectTaskData.setCategoryKey(taskName);
                    currentSelectTaskData.setDeviceCount(deviceChooseCount);
                    List<MeshScenesDeviceData> devices = JSON.parseArray(deviceJsonList,MeshScenesDeviceData.class);
                    currentSelectTaskData.setDeviceDataList(devices);


                    // The actions and properties belonged to the previous category, so they are
                    // cleared and must be chosen again.
                    currentSelectTaskData.setActionList(null);
                    currentSelectTaskData.setProperDataList(null);
                    update();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mesh_scenes_layout);
        setAppBarColorWhite();

        // Registers the two named methods as handlers for their event types; onDestroy unregisters
        // them.
        EventBus.getDefault().register(this,"onFinishEvent",SendResultBean.class);
        EventBus.getDefault().register(this,"updateSceneMessage",SceneUpdateMessage.class);
        topbar = findViewById(R.id.top_bar);
        meshScenesRV = findViewById(R.id.mesh_scenes_rv);
        topbar.setNavigationBackAction(view -> onBackClick(view));

        String extData = getIntent().getStringExtra("data");

        Log.i("MeshScenesTag","onCreate: " + extData);
        // Without launch JSON, identify, switchNumber, sceneNumber and sceneId stay null and the
        // title shows 0.
        if(!TextUtils.isEmpty(extData)){
            final JSONObject nativeJsonObject = JSON.parseObject(extData);
            if(nativeJsonObject != null) {
                if(nativeJsonObject.containsKey("identify")){
                    identify = nativeJsonObject.getString("identify");
                }
                if(nativeJsonObject.containsKey("switchNumber")){
                    switchNumber = nativeJsonObject.getInteger("switchNumber");
                }else{
                    switchNumber = 0;
                }
                if(nativeJsonObject.containsKey("sceneNumber")){//场景号
                    sceneNumber = nativeJsonObject.getInteger("sceneNumber");
                }else{
                    sceneNumber = 0;
                }
                // The scene id is taken from sightId only when a nonzero scene number came with
                // it; otherwise the scene counts as unsaved.
                if(sceneNumber != 0){
                    sceneId = nativeJsonObject.getString("sightId");
                }else{
                    sceneId = "";
                }




                // The identify and switch number are stored in the shared manager so that
                // saveComplete can address the update message.
                final JSModel jsModel = new JSModel();
                jsModel.setSwitchNumber(switchNumber == null ? 0 : switchNumber);
                jsModel.setIdentify(identify);

                MeshScenesLocalDataManage.getInstance().setJsModel(jsModel);
            }
        }
        topbar.setTitle(String.format(getString(R.string.mesh_scenes_key_title_name),switchNumber == null ? 0 : switchNumber));
        // Order matters: meshScenesData must exist before initView fills it, and initView creates
        // the rows and presenter that initViewData and the detail request use.
        meshScenesData = new MeshScenesData();
        initView();

        UINavigationBar.UIBarButtonItem complete = new UINavigationBar.UIBarButtonItem(AApplication.getInstance()
                .getString(R.string.account_complete),(view) -> onSaveClick(view));

        topbar.addItem(complete);
        initViewData();

        // The id check runs first, so a null sceneNumber from missing launch JSON is never unboxed
        // here.
        if(!TextUtils.isEmpty(sceneId) && sceneNumber != 0) {//必须都存在才去请求
            presenter.getSceneDetail(UserHomeCachHelper.userSelectHomeId(),sceneId,sceneNumber);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the shared scene state so the next launch starts empty.
        MeshScenesLocalDataManage.getInstance().clear();
    }

    /**
     * Closes the page when a send result reports code 200; other codes leave it open.
     */
    public void onFinishEvent(SendResultBean bean) {
        if(bean.getCode() == 200){
            finish();
        }
    }

    /**
     * Asks before deleting; confirming goes to removeTask.
     */
    @Override
    public void showDelTaskTips(final int postion) {
        new LinkBottomDialog.Builder(this).setTitle(getString(R.string.mesh_scenes_del_job_tips_title))
                                          .setNegativeButton(getString(R.string.component_cancel),
                                                             (dialog) -> dialog.dismiss())
                                          .setPositiveButton(AApplication.getInstance()
                                                                         .getString(R.string.ali_sdk_openaccount_text_delete),
                                                             (dialog) -> removeTask(postion, dialog))
                                          .setPositiveButtonColor(ContextCompat.getColor(this,
                                                                                         R.color.mesh_scenes_del_job_tips_title_color))
                                          .setNegativeButtonColor(ContextCompat.getColor(this,
                                                                                         R.color.color_custom_action))
                                          .create()
                                          .show();
    }

    private void removeTask(int position, LinkBottomDialog dialog) {
        dialog.dismiss();
        // Three rows are the title, the tips and a single task; beyond that count the row is
        // removed outright and the adapter gets the new list.
        if(meshScenesTaskData.size() > 3) {
            meshScenesData.getMeshScenesTaskData().remove(position);
            scenesAdapter.updateList(meshScenesData.getMeshScenesTaskData());
        }else{//只剩一个任务时只清空，不删除
            meshScenesData.getMeshScenesTaskData().get(position).setDeviceDataList(null);
            meshScenesData.getMeshScenesTaskData().get(position).setProperDataList(null);
            scenesAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void showScenesChengeTips() {
        // An unsaved scene goes straight to scene creation. A saved one is confirmed first, and
        // the negative button, not the positive cancel button, opens creation.
        if(TextUtils.isEmpty(sceneId)) {
            openCreateMeshScenes();
        }else {
            new LinkAlertDialog.Builder(this).setType(1)
                                             .setMessage(AApplication.getInstance()
                                                                     .getString(R
                                                                                        .string.mesh_scenes_chenge_scene_tips_message))
                                             .setTitle(AApplication.getInstance()
                                                                   .getString(R.string.mesh_scenes_chenge_scene_tips_title))
                                             .setPositiveButton(AApplication.getInstance()
                                                                            .getString(R.string.component_cancel),
                                                                ContextCompat.getColor(this,
                                                                                       R.color.color_custom_action),
                                                                (dialog) -> dialog.dismiss())
                                             .setNegativeButton(AApplication.getInstance()
                                                                            .getString(R.string
                                                                                               .mesh_scenes_chenge_scene_tips_negative),
                                                                ContextCompat.getColor(this,
                                                                                       R.color.color_custom_action),
                                                                (dialog) -> openCreateScene(dialog))
                                             .create()
                                             .show();
        }
    }

    private void openCreateScene(LinkAlertDialog dialog) {
        dialog.dismiss();
        openCreateMeshScenes();
    }

    /**
     * Shown before editing a used scene; the proceed button sets isNoShowUsed, dismisses the
     * dialog and only then runs the given action, so later edits skip this prompt.
     */
    public void showScenesTips(LinkAlertDialog.OnClickListener onClickListener) {
            new LinkAlertDialog.Builder(this).setType(1)
                    .setMessage(AApplication.getInstance()
                            .getString(R
                                    .string.mesh_scenes_repeat_edit_tips_message))
                    .setTitle(AApplication.getInstance()
                            .getString(R.string.mesh_scenes_chenge_scene_tips_title))
                    .setPositiveButton(AApplication.getInstance()
                                    .getString(R.string.component_cancel),
                            ContextCompat.getColor(this,
                                    R.color.color_custom_action),
                            (dialog) -> dialog.dismiss())
                    .setNegativeButton(AApplication.getInstance()
                                    .getString(R.string
                                            .mesh_scenes_chenge_scene_edit_tips_negative),
                            ContextCompat.getColor(this,
                                    R.color.color_custom_action),
                            new LinkAlertDialog.OnClickListener() {
                                @Override
                                public void onClick(LinkAlertDialog dialog) {
                                    isNoShowUsed = true;
                                    dialog.dismiss();
                                    onClickListener.onClick(dialog);
                                }
                            })
                    .create()
                    .show();

    }

    /**
     * Closes only when the checks pass and the save was handed to the presenter; on failure the
     * toast shows and the page stays.
     */
    private void onSaveLocalClick(LinkBottomDialog dialog, String content, int position) {
        dialog.dismiss();
        if(onlySave()){
            finish();
        }
    }

    /**
     * Leaves without saving.
     */
    private void onFinishClick(LinkBottomDialog dialog, String content, int position) {
        dialog.dismiss();
        finish();
    }
    @Override
    public void showSaveSceneTips(){
        new LinkBottomDialog.Builder(this).setTitle(getString(R.string.scene_create_scene_back_title_tips))
                                          .setNegativeButton(getString(R.string.component_cancel),
                                                             LinkBottomDialog::dismiss)
                                          .addItem(AApplication.getInstance()
                                                               .getString(R.string.mesh_scenes_save_local),
                                                   (dialog, content, position) -> onSaveLocalClick(dialog,
                                                                                                   content,
                                                                                                   position))
                                          .addItem(AApplication.getInstance()
                                                               .getString(R.string.mesh_scenes_finish),
                                                   ContextCompat.getColor(this,
                                                                          R.color.color_red),
                                                   (dialog, content, position) -> onFinishClick(dialog,
                                                                                                content,
                                                                                                position))
                                          .setPositiveButtonColor(ContextCompat.getColor(this,
                                                                                         R.color.color_custom_action))
                                          .setNegativeButtonColor(ContextCompat.getColor(this,
                                                                                         R.color.color_custom_action))
                                          .create()
                                          .show();
    }

    /**
     * Source-only constants giving a switch's closed and open states as text.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SwitchType {
        String CLOSE = "0";
        String OPEN = "1";
    }

    @Override
    public void saveComplete(int type) {
        final MeshScenesData meshScenesData = MeshScenesLocalDataManage.getInstance().getSightBean();
        final JSModel jsModel = MeshScenesLocalDataManage.getInstance().getJsModel();
        MeshBoneMessageHelper.getHelper()
                             .sendSceneUpdateMessage(jsModel.getIdentify(),
                                                     meshScenesData.getSceneNumber(),
                                                     jsModel.getSwitchNumber(),
                                                     meshScenesData.getSceneid(),
                                                     meshScenesData.getSceneName());
        if(type == 0){
            return;
        }
        dismissLoading();
        new PreSendTaskToDeviceDialog(this,(v) -> openSendIngActivity(v)).show();
        presenter.getSceneDetail(UserHomeCachHelper.userSelectHomeId(),sceneId,sceneNumber);
    }

    @Override
    public void showLoading() {
        // Skipped while the activity is finishing, so no loading view is attached to a closing
        // page.
        if(!isFinishing()) {
            LoadingCompact.showLoading(this, ContextCompat.getColor(AApplication.getInstance(),
                    R.color.color_custom_action));
        }
    }

    @Override
    public void dismissLoading() {
        LoadingCompact.dismissLoading(this);
    }

    @Override
    public void showToast(String tips) {
        LinkToast.makeText(this,tips)
                .setGravity(Gravity.CENTER)
                .show();
    }

    /**
     * Ignored until the adapter and rows exist. The stored scene bean is renamed only when its
     * scene number matches the message, while the title row takes the new name either way; the
     * loop stops at the first title row.
     */
    public void updateSceneMessage(SceneUpdateMessage message){
        if(scenesAdapter == null || scenesAdapter.getItemCount() == 0){
            return;
        }
        if(meshScenesData == null || meshScenesData.getMeshScenesTaskData() == null || meshScenesData.getMeshScenesTaskData().size() <=0 ){
            return;
        }


        if(MeshScenesLocalDataManage.getInstance().getSightBean() != null && MeshScenesLocalDataManage.getInstance().getSightBean().getSceneNumber() == message.getData().getSceneNumber()){
            MeshScenesLocalDataManage.getInstance().getSightBean().setSceneName(message.getData().getSceneName());
        }

        for(MeshScenesTaskData data : meshScenesData.getMeshScenesTaskData()){
            if(data.getKey() == -1001){
                data.setTaskName(message.getData().getSceneName());
                update();
                break;
            }
        }
    }
}
