/*
 * A debug screen whose buttons each call one step of the mesh scene API through MeshScenesManager
 * or MeshSceneHelper. Results come back through callbacks and are kept in public fields: the scene
 * list, the chosen scene detail, categories, groups, rooms, devices, editable properties and the
 * last created task. Later buttons read those fields when clicked and return without sending
 * anything if what they need is not loaded yet. A workable order is scene list, then scene detail
 * by position, then categories, then devices, then task creation, query, update, delete or save.
 * Failure callbacks are left empty throughout, so a failed step leaves the earlier field values in
 * place.
 */
package com.aliyun.iot.aep.page.debug.mesh;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.meshscene.bean.SightBean;
import com.aliyun.iot.meshscene.bean.SightCategoryBean;
import com.aliyun.iot.meshscene.bean.SightDetailBean;
import com.aliyun.iot.meshscene.bean.SightDeviceBean;
import com.aliyun.iot.meshscene.bean.SightGroupBean;
import com.aliyun.iot.meshscene.bean.SightGroupTaskConfigDeviceBean;
import com.aliyun.iot.meshscene.bean.SightRoomBean;
import com.aliyun.iot.meshscene.bean.SightTaskBean;
import com.aliyun.iot.meshscene.bean.TaskTaskactionBean;
import com.aliyun.iot.meshscene.sdk.MeshSceneHelper;
import com.aliyun.iot.meshscene.sdk.MeshScenesManager;
import com.aliyun.iot.meshscene.sdk.MeshScenesManagerCallback;
import com.aliyun.iot.meshscene.task.clound.SaveSceneCloundCallBack;
import com.aliyun.iot.meshscene.task.device.SynchronizeSceneCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Mesh普通场景 接口
 */
public class MeshScenesAPITestActivity extends Activity {
    /**
     * Log tag used only when the editable-property query succeeds; the save flow logs under a
     * literal tag instead.
     */
    public static final String TAG = "MESH_SCENE_API";

    // 创建场景
    public EditText sceneNameEd;
    public EditText previewET;
    /**
     * Holds a zero-based position into sightBeanList, read by the scene detail button.
     */
    public EditText sightIdET;
    /**
     * Holds a zero-based position into the loaded scene's group task list, read by the task delete
     * button.
     */
    public EditText sightTaskIdET;
    /**
     * Holds a zero-based position into the loaded scene's group task list, read by the task update
     * button.
     */
    public EditText updateSightTaskIdET;
    /**
     * Numbers the names of new tasks, starting at 1. The createTask callback increments it on both
     * success and failure, so the first click sends "任务1" and the next "任务2" even if the first
     * failed. createSightTaskBean reads it without incrementing, so both tasks built in one
     * saveSceneTest run get the same name.
     */
    public int taskCount = 1;

    /**
     * Sends the text of sceneNameEd as the new scene name. The returned SightBean is not stored,
     * so to work with the new scene the scene list and then its detail must be queried again.
     */
    private void createScene() {
        MeshScenesManager.getInstance().createScene(sceneNameEd.getText().toString()
                , new MeshScenesManagerCallback<SightBean>() {
                    @Override
                    public void success(SightBean data) {
                        // 创建成功
                    }

                    @Override
                    public void failure(int error, String message) {
                        // 创建失败
                    }
                }
        );
    }

    // 场景分类列表
    public List<SightCategoryBean> sightCategoryBeans;
    /**
     * Filled by the group button from the first category and the loaded scene.
     */
    public List<SightGroupBean> sightGroupBeans;
    /**
     * Filled by the room button from the first category and the loaded scene.
     */
    public List<SightRoomBean> roomBeans;
    /**
     * Filled by the device button. Task creation and the property query use element 0, and task
     * update uses element 1, so update needs at least two devices.
     */
    public List<SightDeviceBean> sightDeviceBeans;
    /**
     * Filled by the editable-property query for the first device.
     */
    public List<TaskTaskactionBean> taskTaskactionBeans;
    /**
     * Filled by the scene list button and replaced on each success. Positions typed into sightIdET
     * index into the latest list.
     */
    public List<SightBean> sightBeanList;
    /**
     * The selected scene, set only by the detail query. Almost every action returns early while it
     * is null. It supplies the home id, sight id, sight number and the group task list that the
     * delete and update buttons index into.
     */
    public SightDetailBean sightDetailBean;
    /**
     * Last task returned by a successful createTask. Locals in createSightTaskBean and
     * saveSceneTest share this name and shadow it, so they never write this field.
     */
    public SightTaskBean sightTaskBean;

    /**
     * Builds one light task for a single device inside the loaded scene, copying home id, sight id
     * and sight number from sightDetailBean. That field must be non-null; the save button checks
     * it before reaching here. The category key is fixed to "light" rather than taken from the
     * category list.
     */
    private SightTaskBean createSightTaskBean(String iotId, int setValue) {
        SightTaskBean sightTaskBean = new SightTaskBean();
        SightDetailBean sightDetailBean = MeshScenesAPITestActivity.this.sightDetailBean;
        sightTaskBean.setHomeId(sightDetailBean.getHomeId());
        sightTaskBean.setCategoryKey("light");
        sightTaskBean.setTaskName("任务 " + taskCount);
        sightTaskBean.setSightId(sightDetailBean.getSightId());
        sightTaskBean.setSightNumber(sightDetailBean.getSightNumber());

        // Relation list of shape [{"objRelType":"DEVICE","objRelList":[iotId]}], holding exactly
        // one device. The create-task and property-query buttons build the same shape.
        JSONArray sigthRelObjDTOList = new JSONArray();
        JSONObject object = new JSONObject();
        object.put("objRelType", "DEVICE");
        JSONArray objRelList = new JSONArray();
        objRelList.add(iotId);
        object.put("objRelList", objRelList);
        sigthRelObjDTOList.add(object);
        sightTaskBean.setSightRelObjDTOList(sigthRelObjDTOList);

        // With setValue 1 the properties are
        // {"powerstate":1,"brightness":50,"colorTemperature":60}. Any other value, such as 0 or 2,
        // gives only {"powerstate":0}.
        JSONObject targetProperties = new JSONObject();
        if (setValue == 1) {
            targetProperties.put("powerstate", 1);
            targetProperties.put("brightness", 50);
            targetProperties.put("colorTemperature", 60);
        } else {
            targetProperties.put("powerstate", 0);
        }
        sightTaskBean.setTargetProperties(targetProperties);
        return sightTaskBean;
    }


    // 创建任务并保存场景
    private void saveSceneTest() {

        // Builds two tasks for fixed device ids, one on and one off, independent of
        // sightDeviceBeans. It relies on sightDetailBean being non-null.
        List<SightTaskBean> sightTaskBeans = new ArrayList<>();
// 开灯
        SightTaskBean sightTaskBean = createSightTaskBean("2XVvlDJl3Zy3lCwes6nR000000", 1);
// 关灯
        SightTaskBean sightTaskBean2 = createSightTaskBean("He7uyfj4pVK8kbzLQIfO000000", 0);

        sightTaskBeans.add(sightTaskBean);
        sightTaskBeans.add(sightTaskBean2);
        // init receives the scene's home id, sight id, sight number and its current group task
        // list from the loaded detail before save is called with the two new tasks.
        MeshSceneHelper.getInstance().init(sightDetailBean.getHomeId(), sightDetailBean.getSightId(),
                sightDetailBean.getSightNumber(), sightDetailBean.getSightGroupTaskList());

        ALog.i("MeshScenesManager", "save ing");
        MeshSceneHelper.getInstance().save(sightTaskBeans, new SaveSceneCloundCallBack() {
            @Override
            public void saveSuccess() {
                ALog.i("MeshScenesManager", "saveSuccess");
                // 创建成功
            }

            @Override
            public void saveFailure(List<SightTaskBean> sightTaskBeans) {
                // The failure callback receives a list of tasks, which is logged as JSON.
                ALog.i("MeshScenesManager", "saveFailure:" + JSON.toJSONString(sightTaskBeans));
                // 创建失败
            }
        });

    }


    /**
     * Wires every button once. Each listener reads the shared fields at click time, not at setup,
     * so data loaded by earlier clicks is what later clicks use.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mesh_scene_debug_api_test_layout);


        sceneNameEd = findViewById(R.id.sceneNameEd);
        findViewById(R.id.createScenesBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 创建场景
                createScene();

            }
        });
        // Creates a task in the loaded scene. It needs the scene detail, at least one category and
        // at least one device.
        findViewById(R.id.createJobBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sightDetailBean == null) {
                    // 请先创建场景，查询
                    return;
                }

                if (sightCategoryBeans == null || sightCategoryBeans.size() <= 0) {
                    // 获取中
                    return;
                }
                if (sightDeviceBeans == null || sightDeviceBeans.size() <= 0) {
                    // 获取中
                    return;
                }

                // 创建Task

                JSONArray sigthRelObjDTOList = new JSONArray();
                JSONObject object = new JSONObject();
                object.put("objRelType", "DEVICE");
                JSONArray objRelList = new JSONArray();
                objRelList.add(sightDeviceBeans.get(0).getIotId());
                object.put("objRelList", objRelList);
                sigthRelObjDTOList.add(object);

                // The action only turns power off. Unlike createSightTaskBean, no brightness or
                // colour temperature is set.
                JSONObject taskactionList = new JSONObject();
                taskactionList.put("powerstate",0);

                // The task name, the first category's key and the scene's sight id and number go
                // with the single-device relation list. taskCount is bumped in both callbacks so
                // the next click gets a new name.
                MeshScenesManager.getInstance().createTask(sightDetailBean.getSightId(), "任务" + taskCount,
                        sightCategoryBeans.get(0).getCategoryKey(), sightDetailBean.getSightNumber(),
                        taskactionList, sigthRelObjDTOList,
                        new MeshScenesManagerCallback<SightTaskBean>() {
                            @Override
                            public void success(SightTaskBean data) {
                                taskCount++;
                                sightTaskBean = data;
                                // 创建成功
                            }

                            @Override
                            public void failure(int error, String message) {
                                // 创建失败
                                taskCount++;

                            }
                        });
            }
        });

        // Category list query with no preconditions. Most other buttons need its result and use
        // only element 0.
        findViewById(R.id.categoryGetBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查询列表
                MeshScenesManager.getInstance().categoryListGet(new MeshScenesManagerCallback<List<SightCategoryBean>>() {
                    @Override
                    public void success(List<SightCategoryBean> data) {
                        sightCategoryBeans = data;
                    }

                    @Override
                    public void failure(int error, String message) {

                    }
                });
            }
        });
        findViewById(R.id.categoryGroupGetBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取分组
                if (sightCategoryBeans == null || sightCategoryBeans.size() <= 0 || sightDetailBean == null) {
                    return;
                }
                // Takes the first category's key and the loaded scene's sight id. The third
                // argument is passed as null.
                MeshScenesManager.getInstance().gourpListGet(sightCategoryBeans.get(0).getCategoryKey(),
                        sightDetailBean.getSightId(), null,
                        new MeshScenesManagerCallback<List<SightGroupBean>>() {
                            @Override
                            public void success(List<SightGroupBean> data) {
                                sightGroupBeans = data;
                            }

                            @Override
                            public void failure(int error, String message) {

                            }
                        });
            }
        });
        findViewById(R.id.categoryRoomGetBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取房间
                if (sightCategoryBeans == null || sightCategoryBeans.size() <= 0 || sightDetailBean == null) {
                    return;
                }
                // Same inputs as the group query: first category key, loaded sight id, null third
                // argument.
                MeshScenesManager.getInstance().roomListGet(sightCategoryBeans.get(0).getCategoryKey(),
                        sightDetailBean.getSightId(), null,
                        new MeshScenesManagerCallback<List<SightRoomBean>>() {
                            @Override
                            public void success(List<SightRoomBean> data) {
                                roomBeans = data;
                            }

                            @Override
                            public void failure(int error, String message) {

                            }
                        });
            }
        });
        findViewById(R.id.categoryDeviceGetBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取设备
                if (sightCategoryBeans == null || sightCategoryBeans.size() <= 0) {
                    // 分类列表为空
                    return;
                }
                if (sightDetailBean == null) {
                    // 未选择场景
                    return;
                }
                // Fetches devices for the first category within the loaded scene; a new success
                // replaces the previous list.
                MeshScenesManager.getInstance().deviceListGet(sightCategoryBeans.get(0).getCategoryKey(), sightDetailBean.getSightId(), null,
                        new MeshScenesManagerCallback<List<SightDeviceBean>>() {
                            @Override
                            public void success(List<SightDeviceBean> data) {
                                sightDeviceBeans = data;
                            }

                            @Override
                            public void failure(int error, String message) {

                            }
                        });
            }
        });
        findViewById(R.id.taskTaskactionGetBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
// 根据设备查询设备可编辑的属性
                if (sightCategoryBeans == null || sightCategoryBeans.size() <= 0) {
                    // 分类列表为空
                    return;
                }
                if (sightDetailBean == null) {
                    // 未选择场景
                    return;
                }
                // Element 0 is read below, so an empty list must stop here.
                if (sightDeviceBeans == null || sightDeviceBeans.size() <= 0) {
                    // 获取中
                    return;
                }

                JSONArray sigthRelObjDTOList = new JSONArray();
                JSONObject object = new JSONObject();
                object.put("objRelType", "DEVICE");
                JSONArray objRelList = new JSONArray();
                objRelList.add(sightDeviceBeans.get(0).getIotId());
                object.put("objRelList", objRelList);
                sigthRelObjDTOList.add(object);

                // Queries which properties of the first device can be set, for the first category
                // in the loaded scene, with an empty string as the third argument.
                MeshScenesManager.getInstance().taskactionQuery(sightCategoryBeans.get(0).getCategoryKey(),
                        sightDetailBean.getSightId(), "", sigthRelObjDTOList,
                        new MeshScenesManagerCallback<List<TaskTaskactionBean>>() {
                            @Override
                            public void success(List<TaskTaskactionBean> data) {
                                ALog.i(TAG, "taskactionQuery success data:" + JSON.toJSONString(data));
                                taskTaskactionBeans = data;
                            }

                            @Override
                            public void failure(int error, String message) {

                            }
                        });

            }
        });
        sightIdET = findViewById(R.id.sightIdET);
        findViewById(R.id.sightDetailQueryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 场景详细信息查询
                if (sightBeanList != null && sightBeanList.size() > 0
                        && !TextUtils.isEmpty(sightIdET.getText().toString())) {
                    // The text is a zero-based position in sightBeanList, not a sight id. Text
                    // that is not a decimal integer, or a negative or out-of-range position,
                    // sends nothing. For example, "0" picks the first scene in the list.
                    int index;
                    try {
                        index = Integer.parseInt(sightIdET.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The loop sends at most one query because it breaks on the first position
                    // equal to index.
                    for (int i = 0; i < sightBeanList.size(); i++) {
                        if (i == index) {
                            SightBean sightBean = sightBeanList.get(i);
                            MeshScenesManager.getInstance().sightDetailQuery(sightBean.getSightId(), sightBean.getSightNumber(),
                                    new MeshScenesManagerCallback<SightDetailBean>() {
                                        @Override
                                        public void failure(int error, String message) {

                                        }

                                        @Override
                                        public void success(SightDetailBean data) {
                                            // Replaces the selected scene. Category, device, group
                                            // and room lists loaded for an earlier scene are not
                                            // cleared.
                                            sightDetailBean = data;
                                        }
                                    });
                            break;
                        }
                    }
                }

            }
        });

        // 场景列表查询
        findViewById(R.id.sigthListQuery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取场景列表
                MeshScenesManager.getInstance().sceneListGet(new MeshScenesManagerCallback<List<SightBean>>() {
                    @Override
                    public void failure(int error, String message) {
                    }

                    @Override
                    public void success(List<SightBean> data) {
                        sightBeanList = data;
                    }
                });
            }
        });

        sightTaskIdET = findViewById(R.id.sightTaskIdET);
        // Deletes the task at the typed position in the loaded scene's group task list. It uses
        // the scene's home and sight ids with that task's own sight number and task id.
        findViewById(R.id.sightTaskDelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 场景任务删除
                if (sightDetailBean == null || sightDetailBean.getSightGroupTaskList() == null ||
                        sightDetailBean.getSightGroupTaskList().size() <= 0) {
                    // 场景任务为空，不能删除
                    return;
                }
                int index;
                try {
                    index = Integer.parseInt(sightTaskIdET.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Text that is not an integer returns above. A negative or too-large position
                // matches no i, so nothing is sent.
                List<SightTaskBean> list = sightDetailBean.getSightGroupTaskList();
                for (int i = 0; i < list.size(); i++) {
                    if (i == index) {
                        MeshScenesManager.getInstance().sightTaskDelete(sightDetailBean.getHomeId(),
                                sightDetailBean.getSightId(),
                                list.get(i).getSightNumber(),
                                list.get(i).getTaskId(),
                                new MeshScenesManagerCallback<ResponseModel>() {
                                    @Override
                                    public void failure(int error, String message) {

                                    }

                                    // Success does not touch sightDetailBean, so the deleted task
                                    // stays in the local list until the detail is queried again.
                                    @Override
                                    public void success(ResponseModel data) {

                                    }
                                });
                        break;
                    }
                }

            }
        });

        updateSightTaskIdET = findViewById(R.id.updateSightTaskIdET);
        findViewById(R.id.updateSightTask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Element 1 is read below, so fewer than two devices would fail there.
                if (sightDeviceBeans == null || sightDeviceBeans.size() < 2) {
                    // 不能为空，至少有两个设备才行
                    return;
                }
                // A null task list returns; an empty list just skips the loop, so nothing is sent.
                if (sightDetailBean == null || sightDetailBean.getSightGroupTaskList() == null) {
                    return;
                }
                int index;
                try {
                    index = Integer.parseInt(updateSightTaskIdET.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                List<SightTaskBean> list = sightDetailBean.getSightGroupTaskList();

                for (int i = 0; i < list.size(); i++) {
                    if (i == index) {
                        SightTaskBean task = list.get(i);
                        JSONArray updateSigthRelObjDTOList = new JSONArray();
                        JSONObject updateObject = new JSONObject();
                        updateObject.put("objRelType", "DEVICE");
                        JSONArray updateObjRelList = new JSONArray();
                        // 要配置的新设备，这里默认使用第二个设备用于测试
                        updateObjRelList.add(sightDeviceBeans.get(1).getIotId());
                        updateObject.put("objRelList", updateObjRelList);
                        updateSigthRelObjDTOList.add(updateObject);

                        // Keeps the task's sight id, sight number, name, id and target properties,
                        // changing only its device relation. For example, typing "0" moves the
                        // first task onto the second loaded device.
                        MeshScenesManager.getInstance().taskUpdate(task.getSightId(), task.getSightNumber(),
                                task.getTaskName(), task.getTaskId(),
                                task.getTargetProperties(), updateSigthRelObjDTOList,
                                new MeshScenesManagerCallback<ResponseModel>() {
                                    @Override
                                    public void failure(int error, String message) {

                                    }

                                    @Override
                                    public void success(ResponseModel data) {

                                    }
                                });
                        break;
                    }
                }

            }
        });

        findViewById(R.id.sceneNameUpdateBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
// 场景名字修改
                // 新名字为旧名字数值加一
                int oldName = 0;
                if (sightDetailBean != null) {
                    // A name that is not a number counts as 0, so it is sent as "1".
                    try {
                        // Integer.valueOf throws NumberFormatException for a null name as well as
                        // for non-numeric text, so both end at 0 and the catch covers them.
                        oldName = Integer.valueOf(sightDetailBean.getName());
                    } catch (NumberFormatException e) {
                        oldName = 0;
                    }
                    // Evaluated left to right: int addition first, then string concatenation. A
                    // name of "7" gives 7 + 1 = 8, then "8", not "71".
                    String newName = oldName + 1 + "";

                    // Sends the home id, sight id and new name of the loaded scene. Nothing is
                    // sent when no scene detail is loaded.
                    MeshScenesManager.getInstance().sceneNameUpdate(sightDetailBean.getHomeId(), sightDetailBean.getSightId(), newName, new MeshScenesManagerCallback() {
                        @Override
                        public void success(Object data) {
                            // 场景更新成功

                        }

                        @Override
                        public void failure(int error, String message) {
                            // 场景更新失败
                        }
                    });
                }
            }
        });
        findViewById(R.id.configGetBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sightDetailBean != null) {
                    // Requests the group configuration for the loaded scene's home and sight ids;
                    // the result is not stored.
                    MeshScenesManager.getInstance().sightgroupGetConfig(sightDetailBean.getHomeId(), sightDetailBean.getSightId(), new MeshScenesManagerCallback() {
                        @Override
                        public void success(Object data) {

                        }

                        @Override
                        public void failure(int error, String message) {

                        }
                    });
                }
            }
        });
        previewET = findViewById(R.id.previewET);
        findViewById(R.id.previewBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.saveSceneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without this check, createSightTaskBean and the init call in saveSceneTest would
                // read a null detail.
                if (sightDetailBean == null) {
                    // 不能为空
                    return;
                }
                saveSceneTest();
            }
        });

        findViewById(R.id.sdkSaveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike saveSceneTest, init gets a null task list here. Nothing runs until a
                // scene detail has been loaded.
                if (sightDetailBean == null) {
                    return;
                }
                MeshSceneHelper.getInstance().init(sightDetailBean.getHomeId(),
                        sightDetailBean.getSightId(), sightDetailBean.getSightNumber(), null);
                // Progress is reported through start, jobSuccess or jobFailure for each
                // SightGroupTaskConfigDeviceBean, failures carrying a code and message, and
                // complete with an overall flag. Every handler here is empty.
                MeshSceneHelper.getInstance().synchronizeToDevcie(new SynchronizeSceneCallback() {
                    @Override
                    public void start() {

                    }

                    @Override
                    public void jobSuccess(SightGroupTaskConfigDeviceBean sightTaskBean) {

                    }

                    @Override
                    public void jobFailure(SightGroupTaskConfigDeviceBean sightTaskBean, int code, String message) {

                    }

                    @Override
                    public void complete(boolean success) {

                    }
                });
            }
        });

    }

}
