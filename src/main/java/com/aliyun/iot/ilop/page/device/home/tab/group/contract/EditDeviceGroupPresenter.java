package com.aliyun.iot.ilop.page.device.home.tab.group.contract;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.iot.ilop.page.device.bean.ControlGroupDeviceData;
import com.aliyun.iot.ilop.page.device.bean.request.ListDevicesRequest;
import com.aliyun.iot.ilop.page.device.bean.request.UpdateGroupRequest;
import com.aliyun.iot.ilop.page.device.bean.response.ListDevicesResponse;
import com.aliyun.iot.ilop.page.device.module.base.IPresenterListener;
import com.aliyun.iot.ilop.page.device.module.base.PresenterRequest;
import com.aliyun.iot.ilop.page.device.module.base.PresenterResponse;
import com.aliyun.iot.ilop.page.device.utils.CloudUtils;
import com.aliyun.iot.modules.api.IControlGroupModule;
import com.aliyun.iot.modules.api.controlgroup.response.CreateControlGroupDeviceListQueryResponse;
import com.aliyun.iot.modules.api.model.BaseDeviceModel;
import com.aliyun.iot.modules.base.ModuleManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a control group's devices (the home's devices of its product, and the group's own from its device
 * list) and saves the devices it holds and its name. The page hears on the main thread.
 */
public class EditDeviceGroupPresenter implements IDeviceEditGroupContract.IDeviceEditGroupPresenter {
    public final WeakReference<IDeviceEditGroupContract.IDeviceEditGroupView> view;
    public WeakReference<Activity> activity;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public EditDeviceGroupPresenter(IDeviceEditGroupContract.IDeviceEditGroupView view) {
        this.view = new WeakReference<>(view);
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    private IControlGroupModule module() {
        return ModuleManager.getInstance().getModule(IControlGroupModule.class);
    }

    @Override
    public void getGroupDevices(String productKey, String homeId, final String controlGroupId) {
        IControlGroupModule module = module();
        if (module == null) {
            fail("no control group module");
            return;
        }
        module.createControlGroupDeviceListQueryAll(homeId, productKey, new ApiCallBack<CreateControlGroupDeviceListQueryResponse>() {
            @Override
            public void onSuccess(CreateControlGroupDeviceListQueryResponse response) {
                final List<BaseDeviceModel> all = response == null || response.getDeviceDataList() == null
                        ? new ArrayList<BaseDeviceModel>() : response.getDeviceDataList();
                CloudUtils.listDevices(new ListDevicesRequest(controlGroupId), new IPresenterListener<ListDevicesRequest, ListDevicesResponse>() {
                    @Override
                    public void onSuccess(ListDevicesRequest request, ListDevicesResponse result) {
                        List<String> members = new ArrayList<>();
                        if (result.data != null && result.data.deviceList != null) {
                            for (ListDevicesResponse.Device device : result.data.deviceList) {
                                members.add(device.iotId);
                            }
                        }
                        split(all, members);
                    }

                    @Override
                    public void onFail(ListDevicesRequest request, AError error) {
                        fail(error == null ? null : error.getMsg());
                    }
                });
            }

            @Override
            public void onFail(int code, String message) {
                fail(message);
            }
        });
    }

    /**
     * The group's devices keep the group's order; the others keep the home's.
     */
    private void split(List<BaseDeviceModel> all, List<String> members) {
        final List<ControlGroupDeviceData> added = new ArrayList<>();
        final List<ControlGroupDeviceData> notAdded = new ArrayList<>();
        for (String iotId : members) {
            for (BaseDeviceModel device : all) {
                if (iotId != null && iotId.equals(device.getIotId())) {
                    added.add(new ControlGroupDeviceData(device));
                }
            }
        }
        for (BaseDeviceModel device : all) {
            if (!members.contains(device.getIotId())) {
                notAdded.add(new ControlGroupDeviceData(device));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                IDeviceEditGroupContract.IDeviceEditGroupView page = view.get();
                if (page != null) {
                    page.hideLoading();
                    page.showDeviceList(notAdded, added);
                }
            }
        });
    }

    @Override
    public void updateDeviceGroupDevices(String homeId, final String controlGroupId, final String groupName, List<String> iotIds) {
        IControlGroupModule module = module();
        if (module == null) {
            fail("no control group module");
            return;
        }
        IDeviceEditGroupContract.IDeviceEditGroupView page = view.get();
        if (page != null) {
            page.showLoading();
        }
        module.controlGroupDeviceListUpdata(homeId, controlGroupId, iotIds, new ApiCallBack() {
            @Override
            public void onSuccess(Object response) {
                if (groupName == null) {
                    succeed();
                    return;
                }
                UpdateGroupRequest request = new UpdateGroupRequest();
                request.groupId = controlGroupId;
                request.groupName = groupName;
                CloudUtils.renameDeviceGroup(request, new IPresenterListener() {
                    @Override
                    public void onSuccess(PresenterRequest request, PresenterResponse result) {
                        succeed();
                    }

                    @Override
                    public void onFail(PresenterRequest request, AError error) {
                        fail(error == null ? null : error.getMsg());
                    }
                });
            }

            @Override
            public void onFail(int code, String message) {
                fail(message);
            }
        });
    }

    private void succeed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                IDeviceEditGroupContract.IDeviceEditGroupView page = view.get();
                if (page != null) {
                    page.hideLoading();
                    page.updateDeviceSuccess();
                }
            }
        });
    }

    private void fail(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                IDeviceEditGroupContract.IDeviceEditGroupView page = view.get();
                if (page != null) {
                    page.hideLoading();
                    if (message != null) {
                        page.showToast(message);
                    }
                }
            }
        });
    }
}
