/*
 * Presents the detail screen of a mesh scene: it loads the scene from MeshScenesManager, rebuilds
 * its tasks into MeshScenesTaskData, and converts edited tasks back into SightTaskBean for preview
 * and saving. A successful load fills the shared field list, gives MeshSceneHelper the tasks
 * converted from index 0, and hands the scene summary to MeshScenesLocalDataManage.chooseScene.
 * onPreviewTask, save and taskActionQuery take the scene id, and for the first two also the home
 * id and number, from MeshScenesLocalDataManage.getSightBean(), so they follow that load. View
 * updates are posted to the main thread and skipped once the weakly held view is gone. A save
 * stores its type so that the shared cloud callback can report it back.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.detail;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.SwitchManager;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.mesh.MeshScenesLocalDataManage;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesData;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesDeviceData;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesTaskData;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesTaskProperData;
import com.aliyun.iot.ilop.page.device.mesh.data.SightRelObjDTO;
import com.aliyun.iot.meshscene.bean.DataSpecsBean;
import com.aliyun.iot.meshscene.bean.DataSpecsListBean;
import com.aliyun.iot.meshscene.bean.DisplayDeviceItemBean;
import com.aliyun.iot.meshscene.bean.ObjRelDetailItemBean;
import com.aliyun.iot.meshscene.bean.SightDetailBean;
import com.aliyun.iot.meshscene.bean.SightTaskBean;
import com.aliyun.iot.meshscene.bean.TaskTaskactionBean;
import com.aliyun.iot.meshscene.sdk.MeshSceneHelper;
import com.aliyun.iot.meshscene.sdk.MeshScenesManager;
import com.aliyun.iot.meshscene.sdk.MeshScenesManagerCallback;
import com.aliyun.iot.meshscene.task.clound.SaveSceneCloundCallBack;
import com.aliyun.iot.utils.NetworkUtils;
import com.aliyun.iot.utils.UserHomeCachHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MeshScenesPresenter implements MeshScenesContract.Presenter {
    /**
     * Held weakly so the presenter does not keep a closed screen alive; every callback checks both
     * the reference and its target before touching the view.
     */
    public WeakReference<MeshScenesContract.View> view;
    /**
     * Replaced with a new list on each successful detail load and passed whole to the view by
     * loadDataSuccess; null until the first load succeeds.
     */
    public List<MeshScenesTaskData> list;
    /**
     * Written by the private save just before MeshSceneHelper.save and read back in saveSuccess,
     * so overlapping saves share this one value.
     */
    public int type;
    /**
     * Single callback instance reused for every save; both outcomes post to the main thread
     * because the helper may call back from another thread.
     */
    public SaveSceneCloundCallBack cloundCallBack = new SaveSceneCloundCallBack() {
        @Override
        public void saveFailure(List<SightTaskBean> list) {
            // On failure the loading state is cleared and a generic save-failed toast is shown;
            // the failed task list is only logged by size.
            ThreadPool.MainThreadHandler.getInstance().post(() -> {
                Log.i("MeshScenesTag", "SaveSceneCloundCallBack saveFailure" + (list == null ? 0 : list.size()));
                if (view != null && view.get() != null) {
                    view.get().dismissLoading();
                    view.get().showToast(AApplication.getInstance().getString(R.string.home_save_fail));
                }
            });
        }

        @Override
        public void saveSuccess() {
            // On success the view receives the type stored by the last call to save, not a value
            // carried with the result.
            ThreadPool.MainThreadHandler.getInstance().post(() -> {
                Log.i("MeshScenesTag", "SaveSceneCloundCallBack saveSuccess");
                if (view != null && view.get() != null) {
                    view.get().dismissLoading();
                    view.get().saveComplete(type);
                }
            });
        }
    };

    public MeshScenesPresenter(MeshScenesContract.View view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * Source-retention holder for the three identifiers that getCollectionTaskTaskactionBeans
     * places first, in this order.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Identifier {
        String POWERSTATE = "powerstate";
        String BRIGHTNESS = "brightness";
        String COLORTEMPERATURE = "colorTemperature";
    }

    /**
     * Reorders actions to power, brightness, colour temperature, then the rest in input order,
     * keeping one per identifier. Any identifier in SwitchManager's switch list is filed under
     * "powerstate", so several switches collapse into one. A repeated key replaces the earlier
     * bean but keeps its first slot, as LinkedHashMap does. Example: [brightness, switchX,
     * colorTemperature, mode] gives keys brightness, powerstate, colorTemperature, mode and the
     * result [switchX, brightness, colorTemperature, mode]. The input must not be null, since its
     * size is read first.
     */
    private List<TaskTaskactionBean> getCollectionTaskTaskactionBeans(List<TaskTaskactionBean> settingsListBeans) {

        List<TaskTaskactionBean> results = new ArrayList<>(settingsListBeans.size());
        /**保证相对位置不会发生变化*/
        Map<String, TaskTaskactionBean> sortMap = new LinkedHashMap<>(settingsListBeans.size());
        for (TaskTaskactionBean taskTaskactionBean : settingsListBeans) {
            if (SwitchManager.getSwitchList().contains(taskTaskactionBean.getIdentifier())){
                sortMap.put(Identifier.POWERSTATE,taskTaskactionBean);
            }else {
                sortMap.put(taskTaskactionBean.getIdentifier(), taskTaskactionBean);
            }
        }

        List<String> orderList = Arrays.asList(Identifier.POWERSTATE, Identifier.BRIGHTNESS, Identifier.COLORTEMPERATURE);
        for (String order : orderList) {
            TaskTaskactionBean sort = sortMap.get(order);
            if (sort != null) {
                results.add(sort);
            }
        }

        // Second pass appends every key not in orderList, in map insertion order, so unknown
        // identifiers follow the three fixed ones.
        for (String key : sortMap.keySet()) {
            if (!orderList.contains(key)) {
                results.add(sortMap.get(key));
            }
        }
        return results;
    }

    /**
     * Converts tasks from startIndex to the end. The detail load passes 0 and save passes 2, so
     * save skips the first two entries. A startIndex at or past the size gives an empty list; a
     * null input gives null rather than an empty list.
     */
    private List<SightTaskBean> getSightTaskBeans(List<MeshScenesTaskData> taskVoList, String homeId, String sightId,
                                                  int sightNumber, int startIndex) {
        List<SightTaskBean> result = new ArrayList<>();
        if (taskVoList == null) return null;

        for (int i = startIndex, size = taskVoList.size(); i < size; i++) {
            SightTaskBean sightTaskBean = getSightTaskBean(homeId, sightId, sightNumber, taskVoList.get(i));
            result.add(sightTaskBean);
        }
        return result;
    }

    /**
     * Builds the bean sent to the cloud for one task; the device list comes from
     * getSightRelObjDTOListArray, so the task's device data list must be set.
     */
    private SightTaskBean getSightTaskBean(String homeId, String sightId, int sightNumber, MeshScenesTaskData taskVo) {
        SightTaskBean sightTaskBean = new SightTaskBean();
        sightTaskBean.setHomeId(homeId);
        sightTaskBean.setCategoryKey(taskVo.getCategoryKey());
        sightTaskBean.setSightId(sightId);
        sightTaskBean.setSightNumber(sightNumber);
        sightTaskBean.setTaskName(taskVo.getTaskName());
        sightTaskBean.setTaskId(taskVo.getTaskId());
        sightTaskBean.setDeviceCount(taskVo.getDeviceCount());
        sightTaskBean.setSightRelObjDTOList(getSightRelObjDTOListArray(taskVo));

        // Backed by a LinkedHashMap so target properties keep the order of properDataList.
        JSONObject object = new JSONObject(new LinkedHashMap<>());
        for (MeshScenesTaskProperData properData : taskVo.getProperDataList()) {
            //如果是开关 先判断开关的值
            if (SwitchManager.getSwitchList().contains(properData.getProperKey())) {
                //如果开关是关
                if (String.valueOf(properData.getProperValue()).equals("0")) {
                    /**如果等于0  那么就只发送开关不发送其他的*/
                    object.clear();
                    object.put(properData.getProperKey(), properData.getProperValue());
                    break;
                }
            }

            object.put(properData.getProperKey(), properData.getProperValue());
        }

        sightTaskBean.setTargetProperties(object);
        return sightTaskBean;
    }

    @Override
    public void getSceneDetail(String homeId, String sightId, int sightNumber) {
        // Nothing is requested without a live view, since the result could not be shown.
        if (view == null || view.get() == null) return;
        // When offline, a network-error toast is shown and no loading state is started.
        if (NetworkUtils.isNetworkConnected()) {
            view.get().showLoading();
            MeshScenesManager.getInstance().sightDetailQuery(sightId, sightNumber,
                    new MeshScenesManagerCallback<SightDetailBean>() {
                        @Override
                        public void success(SightDetailBean data) {
                            if (view != null && view.get() != null) {
                                // Parsing runs in the calling thread of the success callback; only
                                // the final view update is posted to the main thread by
                                // loadDataSuccess.
                                getSceneDetail(data);
                                // The helper is seeded with every task, index 0 included, which is
                                // the baseline that later saves, starting at index 2, are applied
                                // to.
                                List<SightTaskBean> sightTaskBeans = getSightTaskBeans(list, homeId, sightId, sightNumber, 0);
                                MeshSceneHelper.getInstance().init(homeId, sightId, sightNumber, sightTaskBeans);
                                loadDataSuccess();
                            }
                        }

                        @Override
                        public void failure(int code, String message) {
                            ThreadPool.MainThreadHandler.getInstance().post(() -> {
                                if (view != null && view.get() != null) {
                                    view.get().dismissLoading();
                                    // The server message is shown only with a non-zero code and
                                    // non-empty text; any other failure falls back to the generic
                                    // network-error string.
                                    if (code != 0 && !TextUtils.isEmpty(message)) {
                                        view.get().showToast(message);
                                    } else {
                                        view.get().showToast(AApplication.getInstance().getString(R.string.component_network_exception));
                                    }
                                }
                            });
                        }

                        // Overload used only by success; it rebuilds the outer field list and
                        // records the scene summary.
                        private void getSceneDetail(SightDetailBean data) {
                            Log.i("MeshScenesTag", "getSceneDetail success");
                            Log.i("MeshScenesTag", JSON.toJSONString(data));
                            list = new ArrayList<>();
                            if (data.getSightGroupTaskList() != null) {
                                List<SightTaskBean> sightTaskBeanList = data.getSightGroupTaskList();
                                for (int i = 0, size = sightTaskBeanList.size(); i < size; i++) {
                                    MeshScenesTaskData taskVo = new MeshScenesTaskData();
                                    SightTaskBean sightTaskBean = sightTaskBeanList.get(i);
                                    if (sightTaskBean != null) {
                                        taskVo.setTaskId(sightTaskBean.getTaskId());
                                        taskVo.setCategoryKey(sightTaskBean.getCategoryKey());
                                        taskVo.setTaskName(sightTaskBean.getTaskName());
                                        taskVo.setDeviceCount(sightTaskBean.getDeviceCount());

                                        //targetProperties解析
                                        List<MeshScenesTaskProperData> properDataList = getProperDataList(sightTaskBean.getTargetProperties());
                                        taskVo.setProperDataList(properDataList);
                                        //SightRelObjDTOList
                                        JSONArray sightRelObjDTOList = sightTaskBean.getSightRelObjDTOList();
                                        // Only the first relation object is read; any later ones
                                        // in the array are ignored.
                                        if (sightRelObjDTOList != null && sightRelObjDTOList.size() > 0) {
                                            // Entries are cast straight to JSONObject, so the
                                            // array must hold JSON objects.
                                            taskVo.setObjRelType(((JSONObject) sightRelObjDTOList.get(0)).getString("objRelType"));
                                            //deviceBaseInfo解析
                                            JSONObject deviceBaseInfo = ((JSONObject) sightRelObjDTOList.get(0)).getJSONObject("deviceBaseInfo");
                                            if (deviceBaseInfo != null) {
                                                //设备属性
                                                JSONObject propertyDTOMap = deviceBaseInfo.getJSONObject("propertyDTOMap");
                                                if (propertyDTOMap != null) {
                                                    taskVo.setTaskIconUrl(deviceBaseInfo.getString("imageUrl"));
                                                    taskVo.setProductName(deviceBaseInfo.getString("categoryName"));
                                                    taskVo.setCategoryKey(deviceBaseInfo.getString("categoryKey"));
                                                    //componentProperties属性
                                                    List<TaskTaskactionBean> actionList = getActionList(propertyDTOMap, properDataList);
                                                    taskVo.setActionList(actionList);
                                                }
                                            }
                                            //displayDeviceInfos Mesh设备信息解析
                                            JSONArray displayDeviceInfos = ((JSONObject) sightRelObjDTOList.get(0)).getJSONArray("displayDeviceInfos");
                                            if (displayDeviceInfos != null) {
                                                taskVo.setDisplayDeviceInfos(displayDeviceInfos.toJavaList(DisplayDeviceItemBean.class));
                                            }
                                            JSONArray objRelDetailList = ((JSONObject) sightRelObjDTOList.get(0)).getJSONArray("objRelDetailList");
                                            if (objRelDetailList != null) {
                                                taskVo.setObjRelDetailList(objRelDetailList.toJavaList(ObjRelDetailItemBean.class));
                                            }
                                        } else {
                                            // A task with no relation objects gets an empty property
                                            // list, and no device list or action list is set for
                                            // it.
                                            taskVo.setProperDataList(new ArrayList<>());
                                        }

                                        // Device ids come from objRelList of the same first
                                        // relation object; a task with no relation objects keeps
                                        // no device data list.
                                        if (sightRelObjDTOList != null && sightRelObjDTOList.size() > 0) {
                                            JSONArray objRelList = ((JSONObject) sightRelObjDTOList.get(0)).getJSONArray("objRelList");
                                            taskVo.setDeviceDataList(getDeviceDataList(objRelList));
                                        }
                                    }
                                    list.add(taskVo);
                                }
                            }

                            // Scene-level fields are recorded even when the task list is null, so
                            // the scene is chosen in local data before the view is told.
                            MeshScenesData meshScenesData = new MeshScenesData();
                            meshScenesData.setHomeId(data.getHomeId());
                            meshScenesData.setSceneName(data.getName());
                            meshScenesData.setSceneid(data.getSightId());
                            meshScenesData.setSceneNumber(data.getSightNumber());
                            meshScenesData.setDescription(data.getDescription());
                            MeshScenesLocalDataManage.getInstance().chooseScene(meshScenesData);
                        }

                        // Each objRelList entry is cast to String and wrapped as a device record;
                        // a null array gives an empty list.
                        private ArrayList<MeshScenesDeviceData> getDeviceDataList(JSONArray objRelList) {
                            ArrayList<MeshScenesDeviceData> results = new ArrayList<>();
                            if (objRelList == null) return results;
                            for (int i = 0; i < objRelList.size(); i++) {
                                String deviceid = (String) objRelList.get(i);
                                MeshScenesDeviceData deviceData = new MeshScenesDeviceData();
                                deviceData.setDeviceid(deviceid);
                                results.add(deviceData);
                            }
                            return results;
                        }

                        // Turns targetProperties into an ordered list. Each switch key is inserted
                        // at index 0, so switches come first and, when there are several, in
                        // reverse of the order they were read; other keys keep their order.
                        // Example: keys [brightness, switchA, colorTemperature] give [switchA,
                        // brightness, colorTemperature]. A null object gives an empty list.
                        private List<MeshScenesTaskProperData> getProperDataList(JSONObject targetProperties) {
                            ArrayList<MeshScenesTaskProperData> properDataList = new ArrayList<>();
                            if (targetProperties == null) return properDataList;
                            for (String key : targetProperties.keySet()) {
                                MeshScenesTaskProperData properData = new MeshScenesTaskProperData();
                                properData.setProperKey(key);
                                properData.setProperValue(targetProperties.get(key));
                                /**判断该属性是否是开关类型的属性 如果开关类型的属性就要把他放到第一个位置显示*/
                                if (SwitchManager.getSwitchList().contains(properData.getProperKey())) {
                                    properDataList.add(0, properData);
                                } else {
                                    properDataList.add(properData);
                                }
                            }
                            return properDataList;
                        }

                        // The local list shadows the presenter's field list, so nothing here
                        // touches the scene task list.
                        private List<TaskTaskactionBean> getActionList(JSONObject propertyDTOMap, List<MeshScenesTaskProperData> properDataList) {
                            List<TaskTaskactionBean> list = new ArrayList<>();
                            // An empty or missing property map, or a null property list, gives an
                            // empty action list before any lookup.
                            if (propertyDTOMap == null || properDataList == null || propertyDTOMap.size() == 0) return list;
                            for (int i = 0; i < properDataList.size(); i++) {
                                // Properties with no entry in propertyDTOMap are skipped, so the
                                // action list can be shorter than the property list.
                                JSONObject item = propertyDTOMap.getJSONObject(properDataList.get(i).getProperKey());
                                if (item != null) {
                                    TaskTaskactionBean taskTaskactionBean = new TaskTaskactionBean();
                                    taskTaskactionBean.setDataType(item.getString("dataType"));

                                    JSONObject dataSpecs = item.getJSONObject("dataSpecs");
                                    if (dataSpecs != null) {
                                        DataSpecsBean dataSpecsBean = new DataSpecsBean();
                                        dataSpecsBean.setUnit(dataSpecs.getString("unit"));
                                        dataSpecsBean.setDataType(dataSpecs.getString("dataType"));
                                        taskTaskactionBean.setDataSpecs(dataSpecsBean);
                                    }
                                    JSONArray dataSpecsArray = item.getJSONArray("dataSpecsArray");
                                    if (dataSpecsArray != null) {
                                        List<DataSpecsListBean> dataSpecsList = new ArrayList<>();
                                        for (int j = 0; j < dataSpecsArray.size(); j++) {
                                            DataSpecsListBean bean = new DataSpecsListBean();
                                            // Each dataSpecsArray element is cast to JSONObject
                                            // and yields a name, integer value and data type.
                                            JSONObject jsonObject = (JSONObject) dataSpecsArray.get(j);
                                            bean.setName(jsonObject.getString("name"));
                                            bean.setValue(jsonObject.getInteger("value"));
                                            bean.setDataType(jsonObject.getString("dataType"));
                                            dataSpecsList.add(bean);
                                        }
                                        taskTaskactionBean.setDataSpecsList(dataSpecsList);
                                    }
                                    taskTaskactionBean.setIdentifier(item.getString("identifier"));
                                    taskTaskactionBean.setName(item.getString("name"));
                                    list.add(taskTaskactionBean);
                                }
                            }
                            // Final order and de-duplication come from
                            // getCollectionTaskTaskactionBeans, matching what taskActionQuery
                            // hands to the view.
                            List<TaskTaskactionBean> result = getCollectionTaskTaskactionBeans(list);
                            Log.i("MeshScenesTag", "getActionList success");
                            Log.i("MeshScenesTag", JSON.toJSONString(result));
                            return result;
                        }
                    });
        } else {
            // Reached only with a live view, as checked at the top, so this call does not need its
            // own check.
            view.get().showToast(AApplication.getInstance().getString(R.string.component_network_exception));
        }
    }

    /**
     * Posted to the main thread because it is called from the detail query's success callback; it
     * passes the field list, not a copy.
     */
    private void loadDataSuccess() {
        ThreadPool.MainThreadHandler.getInstance().post(() -> {
            if (view != null && view.get() != null) {
                view.get().dismissLoading();
                Log.i("MeshScenesTag", "loadDataSuccess");
                view.get().loadDataSuccess(list);
            }
        });
    }

    /**
     * Builds a one-element array holding the task's relation type and its device ids in list
     * order, the same shape the detail load reads from the first relation object. The task's
     * device data list must be non-null, since its size is read to size objRelList.
     */
    public JSONArray getSightRelObjDTOListArray(MeshScenesTaskData taskVo) {
        JSONArray sightRelObjDTOList = new JSONArray();
        SightRelObjDTO sightRelObjDTO = new SightRelObjDTO();
        sightRelObjDTO.setObjRelType(taskVo.getObjRelType());
        List<MeshScenesDeviceData> deviceDataList = taskVo.getDeviceDataList();

        ArrayList<String> objRelList = new ArrayList<>(deviceDataList.size());
        for (MeshScenesDeviceData meshScenesDeviceData : deviceDataList) {
            objRelList.add(meshScenesDeviceData.getDeviceid());
        }

        sightRelObjDTO.setObjRelList(objRelList);
        sightRelObjDTOList.add(sightRelObjDTO);
        return sightRelObjDTOList;
    }

    @Override
    public void onPreviewTask(MeshScenesTaskData data) {
        // The view check comes first; the scene comes from local data, so preview follows a
        // successful detail load.
        if (view == null || view.get() == null) return;
        MeshScenesData meshScenesData = MeshScenesLocalDataManage.getInstance().getSightBean();
        // Uses the same conversion as save, so a preview applies the same switch-off rule as a
        // saved scene.
        SightTaskBean sightTaskBean = getSightTaskBean(meshScenesData.getHomeId(), meshScenesData.getSceneid(), meshScenesData.getSceneNumber(), data);
        Log.i("MeshScenesTag", "onPreviewTask data is null =" + (data == null));
        MeshScenesManager.getInstance().previewTask(sightTaskBean);
    }

    @Override
    public void save(List<MeshScenesTaskData> taskVoList, int type) {
        MeshScenesData meshScenesData = MeshScenesLocalDataManage.getInstance().getSightBean();
        // With no live view nothing is converted or sent, and the loading state shown here is
        // cleared only by cloundCallBack.
        if (view != null && view.get() != null) {
            view.get().showLoading();
            List<SightTaskBean> sightTaskBeans = getSightTaskBeans(taskVoList, meshScenesData.getHomeId(),
                    meshScenesData.getSceneid(), meshScenesData.getSceneNumber(), 2);
            Log.i("MeshScenesTag", "save data model");
            Log.i("MeshScenesTag", JSON.toJSONString(sightTaskBeans));
            save(type, sightTaskBeans);
        }
    }

    /**
     * 查询可操作属性
     *
     * @param homeId             homeId
     * @param deviceId           传入groupId
     * @param data               deviceData
     * @param position           修改那一套数据
     * @param operationPropertyKey 操作哪一个控件 亮度 或者 色温
     */
    @Override
    public void taskActionQuery(String homeId, String deviceId, MeshScenesTaskData data, int position, String operationPropertyKey) {
        // Looks up the actions available for one task; homeId comes from the caller while the
        // scene id is read from local data.
        if (NetworkUtils.isNetworkConnected()) {
            if (view != null && view.get() != null){
                view.get().showLoading();
            }
            MeshScenesData meshScenesData = MeshScenesLocalDataManage.getInstance().getSightBean();
            MeshScenesManager.getInstance().taskactionQuery(homeId, meshScenesData.getSceneid(),
                    deviceId, getSightRelObjDTOListArray(data), new MeshScenesManagerCallback<List<TaskTaskactionBean>>() {
                        @Override
                        public void success(List<TaskTaskactionBean> data) {
                            ThreadPool.MainThreadHandler.getInstance().post(() -> {
                                Log.i("MeshScenesTag", "taskActionQuery success" + (data == null ? "null" : JSON.toJSONString(data)));
                                if (view != null && view.get() != null) {
                                    view.get().dismissLoading();
                                    // The returned actions are ordered and de-duplicated before
                                    // display, and position and operationPropertyKey are passed
                                    // back unchanged so the view knows which entry and control
                                    // asked.
                                    List<TaskTaskactionBean> collectionArrays = getCollectionTaskTaskactionBeans(data);
                                    view.get().loadTaskActionDataSuccess(collectionArrays, position,operationPropertyKey);
                                }
                            });

                        }

                        @Override
                        public void failure(int code, String message) {
                            ThreadPool.MainThreadHandler.getInstance().post(() -> {
                                Log.i("MeshScenesTag", "taskActionQuery failure :" + code + " message=" + message);
                                if (view != null && view.get() != null) {
                                    view.get().dismissLoading();
                                    if (code != 0 && !TextUtils.isEmpty(message)) {
                                        view.get().showToast(message);
                                    } else {
                                        view.get().showToast(AApplication.getInstance().getString(R.string.component_network_exception));
                                    }
                                }
                            });
                        }
                    }
            );
        } else {
            // Offline, only a toast is shown; the view check is needed here because this method
            // does not return early without a view.
            if (this.view != null && this.view.get() != null) {
                this.view.get().showToast(AApplication.getInstance().getString(R.string.component_network_exception));
            }
        }
    }

    @Override
    public void updateScenesDescription(String mSceneName, int sceneNumber, String mDescription) {
        if (view == null || view.get() == null) return;
        if (NetworkUtils.isNetworkConnected()) {
            view.get().showLoading();
            // The home id comes from UserHomeCachHelper rather than from the scene held in local
            // data.
            MeshScenesManager.getInstance().sceneNameUpdate(UserHomeCachHelper.userSelectHomeId(),
                    mSceneName, mDescription, new MeshScenesManagerCallback() {
                        @Override
                        public void failure(int code, String message) {
                            // Every failure shows the generic network-error toast; unlike the
                            // other requests, the server message is only logged.
                            ThreadPool.MainThreadHandler.getInstance().post(() -> {
                                Log.i("MeshScenesTag", "updateScenesDescription failure code = " + code + " message=" + message);
                                if (view != null && view.get() != null) {
                                    view.get().dismissLoading();
                                    view.get().showToast(AApplication.getInstance().getString(R.string.component_network_exception));
                                }
                            });
                        }

                        @Override
                        public void success(Object data) {
                            // Success only clears loading and logs the result; neither list nor
                            // the locally chosen scene is updated with the new name or
                            // description.
                            ThreadPool.MainThreadHandler.getInstance().post(() -> {
                                Log.i("MeshScenesTag", "updateScenesDescription success data = "
                                        + (data == null ? "null" : JSON.toJSONString(data)));
                                if (view != null && view.get() != null) {
                                    view.get().dismissLoading();
                                }
                            });
                        }
                    });
        } else {
            view.get().showToast(AApplication.getInstance().getString(R.string.component_network_exception));
        }
    }

    /**
     * The type is stored before the helper is called so that whichever cloundCallBack method runs
     * can read it.
     */
    private void save(int type, List<SightTaskBean> sightTaskBeans) {
        this.type = type;
        MeshSceneHelper.getInstance().save(sightTaskBeans, cloundCallBack);
    }
}
