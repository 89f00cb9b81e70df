package com.aliyun.iot.ilop.page.device.mesh;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.mesh.data.JSModel;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesData;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesDeviceData;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesTaskData;
import com.aliyun.iot.ilop.page.device.mesh.data.SelectDeviceData;

import java.util.ArrayList;
import java.util.List;

/**
 * What the mesh scene pages share while a scene is edited: the scene chosen, its task rows as last left
 * (the title and tips rows first, then the tasks), and what the device panel that opened the pages gave.
 */
public class MeshScenesLocalDataManage {
    private static final MeshScenesLocalDataManage INSTANCE = new MeshScenesLocalDataManage();

    /**
     * The task rows start after the title and tips rows.
     */
    public static final int FIRST_TASK_ROW = 2;

    public MeshScenesData sightBean;
    public List<MeshScenesTaskData> taskDataList = new ArrayList<>();
    public JSModel jsModel;

    public static MeshScenesLocalDataManage getInstance() {
        return INSTANCE;
    }

    public MeshScenesData getSightBean() {
        return sightBean;
    }

    public void chooseScene(MeshScenesData scene) {
        sightBean = scene;
    }

    public void save(List<MeshScenesTaskData> rows) {
        taskDataList = rows == null ? new ArrayList<>() : new ArrayList<>(rows);
    }

    public JSModel getJsModel() {
        return jsModel;
    }

    public void setJsModel(JSModel jsModel) {
        this.jsModel = jsModel;
    }

    public void clear() {
        sightBean = null;
        taskDataList = new ArrayList<>();
        jsModel = null;
    }

    /**
     * Marks each device, room or group of the list that another task of the scene (not the row at
     * taskPosition) is set on with that task's name; the list is given back.
     */
    public List<SelectDeviceData> getNewList(int taskPosition, List<SelectDeviceData> list) {
        if (list == null) {
            return null;
        }
        for (int row = FIRST_TASK_ROW; row < taskDataList.size(); row++) {
            if (row == taskPosition) {
                continue;
            }
            MeshScenesTaskData task = taskDataList.get(row);
            if (task == null || task.getDeviceDataList() == null) {
                continue;
            }
            String taskName = String.format(AApplication.getInstance().getString(R.string.mesh_scenes_job_name), row - 1);
            for (MeshScenesDeviceData device : task.getDeviceDataList()) {
                for (SelectDeviceData item : list) {
                    if (device != null && !TextUtils.isEmpty(item.getId()) && item.getId().equals(device.getDeviceid())) {
                        item.setTaskName(taskName);
                        item.setSelect(false);
                    }
                }
            }
        }
        return list;
    }
}
