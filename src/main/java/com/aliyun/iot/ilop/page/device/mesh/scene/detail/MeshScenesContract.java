/*
 * Declares the calls between the scene task page and its presenter, with no code of its own; task
 * rows travel as MeshScenesTaskData lists.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.detail;

import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesTaskData;
import com.aliyun.iot.meshscene.bean.TaskTaskactionBean;

import java.util.List;

/**
 * The mesh scene page (its tasks) and its presenter.
 */
public interface MeshScenesContract {

    interface View {
        void showLoading();

        void dismissLoading();

        void showToast(String tips);

        void showDelTaskTips(int position);

        void showScenesChengeTips();

        void showSaveSceneTips();

        /**
         * The tasks were saved; type 1 when they are to be sent to the devices next.
         */
        void saveComplete(int type);

        void loadDataSuccess(List<MeshScenesTaskData> scenesTaskDatas);

        void loadTaskActionDataSuccess(List<TaskTaskactionBean> propertyDataList, int position, String properValue);
    }

    interface Presenter {
        /**
         * Takes the same home id, scene id and scene number that MeshScenesData holds.
         */
        void getSceneDetail(String homeId, String sightId, int sightNumber);

        void onPreviewTask(MeshScenesTaskData data);

        void save(List<MeshScenesTaskData> taskVoList, int type);

        /**
         * Takes a row position and the key of the property being edited; loadTaskActionDataSuccess
         * likewise takes a position and a property value for the view.
         */
        void taskActionQuery(String categoryKey, String taskId, MeshScenesTaskData data, int position, String operationPropertyKey);

        void updateScenesDescription(String sceneName, int sceneNumber, String description);
    }
}
