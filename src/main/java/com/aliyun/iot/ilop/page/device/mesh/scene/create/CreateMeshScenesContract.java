/*
 * Declares the calls between the scene picking page and its presenter, with no code of its own.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.create;

import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesData;

import java.util.List;

/**
 * The page that picks, creates and renames the home's mesh scenes, and its presenter.
 */
public interface CreateMeshScenesContract {

    interface View {
        void showLoading();

        void dismissLoading();

        void showToast(String msg);

        void sceneListLoadSuccess(List<MeshScenesData> scenesList);

        void createSuccess(String sceneid, int scenesNumber, String scenseName);

        void updateSuccess(int position, String name);
    }

    interface Presenter {
        void loadScenesList();

        void createSceneName(String name);

        /**
         * Takes the row position along with the home and scene ids; updateSuccess also takes a
         * position, with the new name.
         */
        void resetName(int position, String homeId, String sceneid, String name);
    }
}
