package com.aliyun.iot.ilop.page.scene.edit.scene;

import com.aliyun.iot.ilop.page.scene.base.BaseView;
import com.aliyun.iot.ilop.page.scene.create.scene.CreateSceneContract;
import com.aliyun.iot.modules.api.intelligence.response.Intelligence;
import com.aliyun.iot.modules.api.intelligence.response.ThingAbilityWithTslResponse;

/**
 * The page that edits or deletes a manual scene and its presenter: the scene's actions are read from
 * the cloud, marked when their device or scene is gone, and saved back.
 */
public class EditSceneContract {

    public interface View extends BaseView {
        void setPresenter(Presenter presenter);

        void showLoading(String msg);

        void getSceneInfoSuccess();

        void getSceneInfoFail();

        void allActionInvalid();

        void sceneInvalid();

        void getDeviceTslSuccess(ThingAbilityWithTslResponse response);

        void getDeviceTslFail();

        void upDataSceneSuccess();

        void upDataSceneFail(String msg);

        void delSceneSuccess();

        void delSceneFail(String msg);
    }

    public interface Presenter extends CreateSceneContract.Presenter {
        void setScene(Intelligence scene);

        void getSceneInfo(String sceneId, boolean bChangeScene);

        void getDeviceTsl(String iotId);

        void delScene();
    }
}
