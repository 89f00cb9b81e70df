/*
 * Declares the contract between the group-choosing view and its presenter. The presenter loads the
 * group list a page at a time and fetches a device's ability and TSL data. The view receives the
 * first page, later pages, the end-of-list signal, load errors, and the property data for one
 * device.
 */
package com.aliyun.iot.ilop.page.scene.action.group;

import com.aliyun.iot.ilop.page.scene.base.BasePresenter;
import com.aliyun.iot.ilop.page.scene.base.BaseView;
import com.aliyun.iot.modules.api.intelligence.response.ThingAbilityWithTslResponse;
import com.aliyun.iot.modules.api.model.ControlGroupModel;

import java.util.List;

public class ChooseGroupContract {

    public interface View extends BaseView {
        void showGroupList(List<ControlGroupModel> deviceList);
        void getGroupListError(Exception e);
        void appendGroupList(List<ControlGroupModel> deviceList);
        void allLoaded();
        void showDeviceProperty(String iotId, ThingAbilityWithTslResponse tslResponse);
    }

    public interface Presenter extends BasePresenter {
        void getGroupList();
        void getDeviceTsl(String iotId,int flowType);
        void loadMore();

    }
}
