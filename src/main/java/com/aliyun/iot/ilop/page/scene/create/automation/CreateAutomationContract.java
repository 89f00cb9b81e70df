package com.aliyun.iot.ilop.page.scene.create.automation;

import com.aliyun.iot.ilop.page.scene.base.BasePresenter;
import com.aliyun.iot.ilop.page.scene.base.BaseView;
import com.aliyun.iot.ilop.page.scene.data.scene.TCA;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceInfo;

import java.util.List;

/**
 * The page that creates an automation and its presenter. The presenter keeps the automation's
 * conditions (or triggers) and actions (the page's lists show the same lists), whether all or any
 * condition must hold (TCA type 65584 all, 65585 any), its name, and saves it to the cloud.
 */
public class CreateAutomationContract {

    public interface View extends BaseView {
        void setPresenter(Presenter presenter);

        /** A sunrise or sunset condition and a point in time exclude each other. */
        void showSunAndTimeExclusion();

        void saveSceneSuccess();

        void saveSceneFail(String msg);

        /** The icon colour chosen on the page. */
        String getIconColor();
    }

    public interface Presenter extends BasePresenter {
        List<TCA> getTcaConditionOrTriggerList();

        List<TCA> getTcaActionList();

        void addConditionOrTrigger(TCA tca);

        void editCondition(TCA tca, int index);

        void addTcaAction(TCA tca);

        void editAction(TCA tca, int index);

        int getTCAType();

        void upDataTCAType(int tcaType);

        void upDataAutomationName(String name);

        void showSunAndTimeExclusion();

        /** The automation as it would be saved, or null (after telling the user why) when it cannot be saved. */
        IntelligenceInfo saveAndcheck();

        void saveAutomation();
    }
}
