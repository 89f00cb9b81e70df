package com.aliyun.iot.ilop.page.scene.create.scene;

import com.aliyun.iot.ilop.page.scene.base.BasePresenter;
import com.aliyun.iot.ilop.page.scene.base.BaseView;
import com.aliyun.iot.ilop.page.scene.data.scene.TCA;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceInfo;

import java.util.List;

/**
 * The page that creates a manual scene and its presenter. The presenter keeps the scene's actions
 * (the page's list shows the same list), its name and icon, and saves it to the cloud.
 */
public class CreateSceneContract {

    public interface View extends BaseView {
        void setPresenter(Presenter presenter);

        void saveSceneSuccess();

        void saveSceneFail(String msg);
    }

    public interface Presenter extends BasePresenter {
        List<TCA> getTcaList();

        TCA getActionInTcaList(int index);

        void addDeviceAction(TCA tca);

        void editAction(TCA tca, int index);

        void upDataSceneName(String name);

        void upDataSceneIcon(String icon, String iconColor);

        /** The scene as it would be saved, or null (after telling the user why) when it cannot be saved. */
        IntelligenceInfo saveAndcheck();

        void saveScene();
    }
}
