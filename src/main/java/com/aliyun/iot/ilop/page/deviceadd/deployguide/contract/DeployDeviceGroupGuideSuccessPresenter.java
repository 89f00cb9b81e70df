/*
 * Presenter for the screen shown after devices are added: it loads homes, rooms and device
 * details, renames devices one at a time or in batches, moves devices into a home and room, and
 * can then build a control group from them. Each public method starts an asynchronous call on a
 * module fetched from ModuleManager and reports back to the view in that call's callbacks. Most of
 * them pair showLoading with hideLoading, and some steps chain on: a home move can start group
 * creation, and a batch rename sends its batches one after another. mDevices is the only state
 * shared between calls; addDeviceGroup sets it and getDeviceName reads it.
 */
package com.aliyun.iot.ilop.page.deviceadd.deployguide.contract;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ailabs.tg.utils.ListUtils;
import com.alibaba.ailabs.tg.utils.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.MeshManager;
import com.aliyun.alink.linksdk.tmp.utils.TgMeshHelper;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.base.ApiDataCallBack;
import com.aliyun.iot.ilop.page.device.group.data.UpdateGroupResult;
import com.aliyun.iot.datamanager.DataManager;
import com.aliyun.iot.event.RefreshMyDeviceEvent;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.api.DeviceInfoQueryApi;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.data.HomeData;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.data.RoomData;
import com.aliyun.iot.modules.api.IControlGroupModule;
import com.aliyun.iot.modules.api.IHomeModule;
import com.aliyun.iot.modules.api.IRoomModule;
import com.aliyun.iot.modules.api.IUserDeviceModule;
import com.aliyun.iot.modules.api.controlgroup.response.HomeControlGroupQueryResponse;
import com.aliyun.iot.modules.api.home.response.HomeListQueryResponse;
import com.aliyun.iot.modules.api.model.BaseDeviceModel;
import com.aliyun.iot.modules.api.model.HomeDeviceModel;
import com.aliyun.iot.modules.api.model.HomeModel;
import com.aliyun.iot.modules.api.model.RoomModel;
import com.aliyun.iot.modules.api.room.response.RoomListQueryResponse;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.network.BaseApiClient;
import com.aliyun.iot.utils.PreConfigMeshUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeployDeviceGroupGuideSuccessPresenter implements IDeployDeviceGroupGuideContract.IDeployDeviceGroupGuidePresenter {
    /**
     * Largest number of devices put into a single batch rename request; handlerRenameData starts a
     * new batch each time this many entries have been added.
     */
    public static final int MAX_RENAME_COUNT = 40;

    public final String TAG = "DeployDeviceGroupGuideSuccessPresenter";
    public IDeployDeviceGroupGuideContract.IDeployDeviceGroupGuideView mDeviceGroupGuideView;
    /**
     * Devices from the latest addDeviceGroup call, kept so that getDeviceName can turn the iotIds
     * of failed mesh devices into readable names.
     */
    public List<DeviceInfoQueryApi.Response> mDevices;

    /**
     * The view may be null; most callbacks check for this before touching it.
     */
    public DeployDeviceGroupGuideSuccessPresenter(IDeployDeviceGroupGuideContract.IDeployDeviceGroupGuideView deviceView) {
        this.mDeviceGroupGuideView = deviceView;
    }

    /**
     * 添加设备组
     *
     * @param silent
     * @param devices
     * @param groupName
     * @param homeId
     */
    @Override
    public void addDeviceGroup(boolean silent, List<DeviceInfoQueryApi.Response> devices, String groupName, String homeId) {
        // Nothing happens with no devices or an empty group name, so the view never shows a
        // loading indicator for such a call.
        if (devices == null || devices.size() <= 0 || TextUtils.isEmpty(groupName)) {
            return;
        }

        List<String> iotList = new ArrayList<>();
        // The whole group uses the first device's product key, while the id list takes every
        // device in input order.
        String productKey = devices.get(0).getProductKey();
        for (DeviceInfoQueryApi.Response bean : devices) {
            iotList.add(bean.getIotId());
        }

        // With silent set, the caller (updateDeviceHomeInfo) has already shown the loading
        // indicator, so it is not shown a second time here.
        if (!silent && mDeviceGroupGuideView != null) {
            mDeviceGroupGuideView.showLoading();
        }

        mDeviceGroupGuideView.openGroup();

        // Stored before the request so that the mesh result callback below can look up device
        // names.
        mDevices = devices;

        IControlGroupModule iControlGroupModule = ModuleManager.getInstance().getModule(IControlGroupModule.class);
        // Without the control group module the call ends here, and any loading indicator shown
        // above stays visible.
        if (null != iControlGroupModule) {
            iControlGroupModule.createControlGroup(homeId, groupName, productKey, iotList, new ApiCallBack() {
                @Override
                public void onFail(int code, String message) {
                    // A failure to create the group hides loading, shows the error code as text
                    // and does not navigate.
                    if (mDeviceGroupGuideView != null) {
                        mDeviceGroupGuideView.hideLoading();
                        mDeviceGroupGuideView.showError(code + "", message);
                    }
                    ILog.e(TAG, "error:" + code + " message:" + message);
                }

                @Override
                public void onSuccess(Object response) {
                    // The response is parsed only while a view is attached; with no view a
                    // successful creation has no further effect.
                    if (mDeviceGroupGuideView != null) {
                        try {
                            // The response is read as JSON text; it must carry controlGroupId and
                            // protocol, and a parse failure falls to the catch below, which opens
                            // home with false.
                            JSONObject jsonObject = JSON.parseObject(String.valueOf(response));
                            String controlGroupId = jsonObject.getString("controlGroupId");
                            String protocol = jsonObject.getString("protocol");

                            // Only ble-mesh groups need each device set up over the mesh; any
                            // other protocol counts as done and opens home with true straight
                            // away.
                            if ("ble-mesh".equalsIgnoreCase(protocol)) {
                                String iotId = iotList.get(0);
                                // When the mesh network is not ready, a connection is started
                                // through the first device before the pre-update runs.
                                if (!MeshManager.getInstance().isMeshNetworkOK()) {
                                    TgMeshHelper.connect(iotId);
                                }
                                jsonObject.getJSONObject("preUpdateIotIdMap");
                                PreConfigMeshUtils.controlGroupDeviceListPreUpdate(homeId, controlGroupId, productKey, iotList,
                                        String.valueOf(response),
                                        new PreConfigMeshUtils.PreUpdateResult() {
                                            @Override
                                            public void updateResult(List<String> successDevices, List<String> failDevices) {

                                                boolean isDevError = false;
                                                List<String> errorInfo = new ArrayList<>();
                                                // When some devices fail, a single reachability
                                                // check on the first failed device picks the reason
                                                // text for all of them: reachable means an exception
                                                // message, unreachable means a disconnected message.
                                                if (failDevices != null && failDevices.size() > 0) {
                                                    boolean isMesh = TgMeshHelper.isMeshNodeReachable(failDevices.get(0));
                                                    for (String iotId : failDevices) {
                                                        String deviceName = getDeviceName(iotId);
                                                        // Failed devices with no name found in mDevices add
                                                        // no line to errorInfo.
                                                        if (!TextUtils.isEmpty(deviceName)) {
                                                            String reasonStr = isMesh ? AApplication.getInstance().getResources().getString(R.string.ims_ble_device_group_creat_fail_exception) : AApplication.getInstance().getResources().getString(R.string.ims_ble_device_group_creat_fail_disconnected);
                                                            errorInfo.add(String.format(reasonStr, deviceName));
                                                        }
                                                    }
                                                } else {
                                                    // isDevError is true only when no device failed, for
                                                    // example failDevices null or empty, and it becomes
                                                    // the flag passed to openHome on the update path.
                                                    isDevError = true;
                                                }
                                                UpdateGroupResult event = new UpdateGroupResult();
                                                event.errorInfo = errorInfo;
                                                // type is 1 when more than one device succeeded and
                                                // 0 otherwise; for example 3 successes give 1 and a
                                                // single success gives 0.
                                                event.type = (successDevices != null && successDevices.size() > 1) ? 1 : 0;
                                                event.successList = successDevices;
                                                // The result is posted before the group is deleted
                                                // or updated, so subscribers see the outcome even if
                                                // the follow-up request fails.
                                                EventBus.getDefault().post(event);

                                                mDeviceGroupGuideView.hideLoading();
                                                // A group needs at least two working devices: with 0
                                                // or 1 successes the new group is deleted, and
                                                // whether the delete works or fails the view opens
                                                // home with false.
                                                if (successDevices == null || successDevices.size() < 2) {
                                                    iControlGroupModule.deleteControlGroup(homeId, controlGroupId, new ApiCallBack() {
                                                        @Override
                                                        public void onFail(int i, String s) {
                                                            mDeviceGroupGuideView.hideLoading();
                                                            mDeviceGroupGuideView.openHome(false);
                                                        }

                                                        @Override
                                                        public void onSuccess(Object o) {
                                                            mDeviceGroupGuideView.hideLoading();
                                                            mDeviceGroupGuideView.openHome(false);
                                                        }
                                                    });

                                                } else {
                                                    // Copied into a final local so the anonymous
                                                    // callback can capture it.
                                                    final boolean finalIsDevError1 = isDevError;
                                                    // With two or more successes, the group's device
                                                    // list is replaced by only the devices that
                                                    // succeeded, and both outcomes open home with the
                                                    // isDevError flag.
                                                    iControlGroupModule.controlGroupDeviceListUpdata(homeId, controlGroupId, successDevices, new ApiCallBack() {
                                                        @Override
                                                        public void onFail(int code, String msg) {
                                                            ALog.i("PreConfigMeshUtils", "更新失败 msg=" + msg);
                                                            mDeviceGroupGuideView.hideLoading();
                                                            mDeviceGroupGuideView.openHome(finalIsDevError1);
                                                        }

                                                        @Override
                                                        public void onSuccess(Object obj) {
                                                            mDeviceGroupGuideView.hideLoading();
                                                            ALog.i("PreConfigMeshUtils", "更新成功");
                                                            mDeviceGroupGuideView.hideLoading();
                                                            mDeviceGroupGuideView.openHome(finalIsDevError1);
                                                        }
                                                    });
                                                }
                                                ALog.d("PreConfigMeshUtils", "成功:" + JSON.toJSONString(successDevices));
                                                ALog.d("PreConfigMeshUtils", "失败:" + JSON.toJSONString(failDevices));
                                            }
                                        });
                            } else {
                                // A non-mesh group is complete once created, so home opens with
                                // true.
                                mDeviceGroupGuideView.hideLoading();
                                mDeviceGroupGuideView.openHome(true);
                            }

                        } catch (Exception e) {
                            // Any exception in parsing or starting the mesh steps hides loading
                            // and opens home with false.
                            mDeviceGroupGuideView.hideLoading();
                            mDeviceGroupGuideView.openHome(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Finds the device in mDevices by iotId and returns its nickname, else its device name, else
     * its product name; returns null when mDevices is null or empty or no entry matches.
     */
    private String getDeviceName(String iotId) {
        //获取设备nickName
        if (mDevices != null && mDevices.size() > 0) {
            for (DeviceInfoQueryApi.Response dev : mDevices) {
                // Null entries are skipped; an entry whose getIotId returns null would throw here.
                if (dev != null && dev.getIotId().equals(iotId)) {
                    if (!TextUtils.isEmpty(dev.getNickName())) {
                        return dev.getNickName();
                    } else if (!TextUtils.isEmpty(dev.getDeviceName())) {
                        return dev.getDeviceName();
                    }
                    return dev.getProductName();
                }
            }
        }
        return null;
    }

    /**
     * 获取家庭中设备组的数量
     *
     * @param homeId
     */
    @Override
    public void queryDeviceGroupNum(String homeId) {
        // Loading is shown even when the module is missing; in that case nothing hides it.
        if (mDeviceGroupGuideView != null) {
            mDeviceGroupGuideView.showLoading();
        }

        IControlGroupModule iControlGroupModule = ModuleManager.getInstance().getModule(IControlGroupModule.class);
        if (null != iControlGroupModule) {
            // JSON array of status property names passed to the query as a single string.
            final String statusListItem =
                    "[\"allPowerstate\",\"powerstate\",\"PowerSwitch\",\"LightSwitch\",\"WorkSwitch\",\"powerstate1\",\"powerstate2\",\"powerstate3\"]";
            iControlGroupModule.homeControlGroupQuery(homeId, 1, 20, statusListItem, 1,
                    new ApiCallBack<HomeControlGroupQueryResponse>() {
                        @Override
                        public void onFail(int code, String msg) {
                            if (mDeviceGroupGuideView != null) {
                                mDeviceGroupGuideView.hideLoading();
                            }
                        }

                        @Override
                        public void onSuccess(final HomeControlGroupQueryResponse response) {
                            if (mDeviceGroupGuideView != null) {
                                mDeviceGroupGuideView.hideLoading();
                                // Only the total count from the response reaches the view, through
                                // openAddDeviceGroup.
                                mDeviceGroupGuideView.openAddDeviceGroup(response.getTotal());
                            }
                        }
                    });
        }
    }

    /**
     * 获取设备详情
     *
     * @param iotIds
     */
    @Override
    public void queryDeviceInfos(List<String> iotIds) {
        //目前只获取第一个设备
        String iotId = iotIds.get(0);
        // Only the first id is looked up, so an empty list throws IndexOutOfBoundsException before
        // any request is sent; a failure leaves the view unchanged.
        BaseApiClient.send("/uc/getByAccountAndDev", "1.0.2", new DeviceInfoQueryApi.Request(iotId), new ApiDataCallBack<DeviceInfoQueryApi.Response>() {
            @Override
            public void onSuccess(DeviceInfoQueryApi.Response data) {
                if (mDeviceGroupGuideView != null) {
                    mDeviceGroupGuideView.showDeviceInfo(data);
                }
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * 查询所有家庭
     */
    @Override
    public void queryHomeList() {
        if (mDeviceGroupGuideView != null) {
            mDeviceGroupGuideView.showLoading();
        }

        IHomeModule iDeviceRoomHomeModule = ModuleManager.getInstance().getModule(IHomeModule.class);
        if (null != iDeviceRoomHomeModule) {
            // Success and failure both hide the loading indicator, except when a current home is
            // found, where the room callback hides it instead.
            iDeviceRoomHomeModule.getAllHomeList(1, new ApiCallBack<HomeListQueryResponse>() {
                @Override
                public void onFail(int code, String msg) {
                    ILog.e(TAG, "error:" + code + " message:" + msg);
                    if (mDeviceGroupGuideView != null) {
                        mDeviceGroupGuideView.hideLoading();
                    }
                }

                @Override
                public void onSuccess(final HomeListQueryResponse response) {

                    //默认选择正在使用的家庭
                    boolean hasCurrentHome = false;
                    if (response != null && response.getData() != null) {
                        // Each home marked current starts its own silent room query, so if the
                        // data had several current homes, each one's room list would be shown in
                        // turn.
                        for (HomeModel homeModel : response.getData()) {
                            if (homeModel.isCurrentHome()) {
                                // Room loading for the current home runs silently, so it shows no
                                // second loading indicator. Its own callback hides the indicator shown
                                // above, which this success path hides only when no home is current.
                                hasCurrentHome = true;
                                queryRoomListFromHomeId(homeModel.getHomeId(), true);
                            }
                        }
                    }
                    if (!hasCurrentHome && mDeviceGroupGuideView != null) {
                        mDeviceGroupGuideView.hideLoading();
                    }

                    // The home list is shown only when it has at least one home; it is shown
                    // whether or not a room query was started above.
                    if (mDeviceGroupGuideView != null && response != null && response.getData() != null && response.getData().size() > 0) {
                        List<HomeData> homeList = new ArrayList<>();
                        for (HomeModel homeModel : response.getData()) {
                            HomeData homeData = new HomeData(homeModel);
                            homeList.add(homeData);
                        }
                        mDeviceGroupGuideView.showHomeList(homeList);
                    }
                }
            });
        }

    }

    /**
     * 通过家庭Id获取房间列表
     *
     * @param homeId
     */
    @Override
    public void queryRoomListFromHomeId(String homeId, boolean silent) {
        // Silent callers (queryHomeList) have already shown loading; either way the result
        // callbacks below hide it.
        if (!silent && mDeviceGroupGuideView != null) {
            mDeviceGroupGuideView.showLoading();
        }

        IRoomModule iRoomModule = ModuleManager.getInstance().getModule(IRoomModule.class);
        if (null != iRoomModule) {
            iRoomModule.getAllRoomListInfo(1, homeId, new ApiCallBack<RoomListQueryResponse>() {
                @Override
                public void onFail(int code, String msg) {
                    if (mDeviceGroupGuideView != null) {
                        mDeviceGroupGuideView.hideLoading();
                    }
                    ILog.e(TAG, "error:" + code + " message:" + msg);
                }

                @Override
                public void onSuccess(final RoomListQueryResponse response) {
                    if (mDeviceGroupGuideView != null) {
                        mDeviceGroupGuideView.hideLoading();
                        List<RoomData> roomData = new ArrayList<>();
                        // A null or empty response still reaches the view as an empty room list,
                        // so the view always gets a list on success.
                        if (response != null && response.getItems() != null && response.getItems().size() > 0) {
                            for (RoomModel bean : response.getItems()) {
                                roomData.add(new RoomData(bean));
                            }
                        }
                        mDeviceGroupGuideView.showRoomList(roomData);
                    }
                }
            });
        }
    }


    /**
     * 重置设备命名
     *
     * @param iotId
     * @param deviceName
     * @param whichIndex
     */
    @Override
    public void resetDeviceName(final String iotId, final String deviceName, final int whichIndex) {
        // A single device rename: a failure is only logged, and no loading indicator is shown or
        // hidden.
        IUserDeviceModule iUserDeviceModule = ModuleManager.getInstance().getModule(IUserDeviceModule.class);
        if (null != iUserDeviceModule) {
            iUserDeviceModule.deviceRename(iotId, deviceName, new ApiCallBack() {
                @Override
                public void onFail(int code, String msg) {
                    ILog.e(TAG, "error:" + code + " message:" + msg);
                }

                @Override
                public void onSuccess(Object response) {
                    // On success the view updates the entry at whichIndex, and a sticky
                    // RefreshMyDeviceEvent with the iotId and new nickname is posted, so
                    // subscribers that register later still receive it.
                    if (mDeviceGroupGuideView != null) {
                        mDeviceGroupGuideView.updateDeviceName(deviceName, whichIndex);
                        RefreshMyDeviceEvent replyEvent = new RefreshMyDeviceEvent();
                        replyEvent.iotID = iotId;
                        replyEvent.nickName = deviceName;
                        EventBus.getDefault().postSticky(replyEvent);
                    }
                }
            });
        }
    }

    /**
     * 批量命名
     *
     * @param devices
     * @param newDeviceName
     */
    @Override
    public void resetDeviceNameBatchNew(List<DeviceInfoQueryApi.Response> devices, final String newDeviceName, final String homeId) {
        // An empty or null list is logged and ignored before any loading is shown.
        if (devices == null || devices.size() == 0) {
            LogUtils.d(TAG, "resetDeviceNameBatchNew devices is null or size is 0");
            return;
        }
        LogUtils.d(TAG, "resetDeviceNameBatchNew devices size = " + devices.size());
        // The work list is a copy because handlerRenameData empties it with iterator removal,
        // which leaves the caller's list unchanged.
        final List<DeviceInfoQueryApi.Response> needRenameDevices = new ArrayList<>(devices);
        IUserDeviceModule iUserDeviceModule = ModuleManager.getInstance().getModule(IUserDeviceModule.class);
        // The module is checked before showLoading, so a missing module leaves no indicator on
        // screen.
        if (null == iUserDeviceModule) {
            return;
        }

        if (mDeviceGroupGuideView != null) {
            mDeviceGroupGuideView.showLoading();
        }

        // The devices are split into batches of at most MAX_RENAME_COUNT, and the batches are then
        // sent one after another.
        List<JSONArray> jsonArrays = handlerRenameData(newDeviceName, needRenameDevices);
        sendRenameRequest(jsonArrays, newDeviceName, homeId, iUserDeviceModule);
    }

    /**
     * 生成批量改名的数据
     */
    private List<JSONArray> handlerRenameData(String deviceName, List<DeviceInfoQueryApi.Response> needRenameDevices) {
        String newDeviceName;
        JSONObject jsonObject;
        List<JSONArray> jsonArrays = new ArrayList<>();
        JSONArray jsonArray = new JSONArray();
        Log.v("batch_rename", "Current device size: " + DataManager.getDeviceCount());

        // total starts one above the list size and drops by one per device, so numbering counts
        // down: for 3 devices the first gets 03 and the last gets 01.
        int total = needRenameDevices.size() + 1;
        int index = 0;
        Iterator<DeviceInfoQueryApi.Response> deviceIterator = needRenameDevices.iterator();
        while (deviceIterator.hasNext()) {
            --total;
            index++;
            DeviceInfoQueryApi.Response itemData = deviceIterator.next();

            // Everything from the first " - " on is cut off, so an already numbered name is not
            // numbered twice: "Lamp - 05" becomes base "Lamp", and three devices get "Lamp - 03",
            // "Lamp - 02" and "Lamp - 01".
            if (!TextUtils.isEmpty(deviceName) && deviceName.contains(" - ")) {
                deviceName = deviceName.split(" - ")[0];
            }

            // %02d pads to two digits but does not cap the width, so a 100th device gets "100".
            newDeviceName = deviceName + " - " + String.format("%02d", total);
            jsonObject = new JSONObject();
            jsonObject.put("iotId", itemData.getIotId());
            jsonObject.put("nickName", newDeviceName);

            jsonArray.add(jsonObject);
            deviceIterator.remove();

            LogUtils.d("Lidh...", "resetDeviceNameBatchNew iotId = " + itemData.getIotId());

            // A batch closes at MAX_RENAME_COUNT entries or at the last device; for example 85
            // devices give batches of 40, 40 and 5, and no empty batch is ever added.
            if ((index == MAX_RENAME_COUNT || !deviceIterator.hasNext())) {
                //每批最多40个，分批发送
                jsonArrays.add(jsonArray);
                jsonArray = new JSONArray();
                index = 0;
            }
        }
        return jsonArrays;
    }

    /**
     * Sends the head batch and removes it from the shared list; each success sends the next batch,
     * so only one request is in flight at a time and the list empties as it goes.
     */
    private void sendRenameRequest(List<JSONArray> jsonArrays, String deviceName, String homeId, IUserDeviceModule iUserDeviceModule) {
        if (ListUtils.isEmpty(jsonArrays)) {
            return;
        }
        // Removing the head before sending means an empty list seen in onSuccess marks the last
        // batch as done.
        final JSONArray jsonArray = jsonArrays.get(0);
        jsonArrays.remove(0);
        iUserDeviceModule.deviceRenameNew(homeId, jsonArray, new ApiCallBack() {
            @Override
            public void onFail(int code, String msg) {
                // The error is logged in every case, but the view is only told when one is
                // attached.
                ILog.e(TAG, "error:" + code + " message:" + msg);
                if (mDeviceGroupGuideView != null) {
                    // A failure stops the chain, drops the batches still waiting and tells the
                    // view.
                    jsonArrays.clear();
                    if (ListUtils.isEmpty(jsonArrays)) {
                        mDeviceGroupGuideView.hideLoading();
                        mDeviceGroupGuideView.showError(code + "", msg);
                    }
                }
            }

            @Override
            public void onSuccess(Object response) {
                ILog.i(TAG, "onSuccess");
                // More batches remain, so the same list and module are passed on to send the next
                // one.
                if (!ListUtils.isEmpty(jsonArrays)) {
                    sendRenameRequest(jsonArrays, deviceName, homeId, iUserDeviceModule);
                } else {
                    if (mDeviceGroupGuideView != null) {
                        mDeviceGroupGuideView.hideLoading();
                        // When all batches succeed, the view gets the base name passed in with
                        // index 0, and a sticky refresh event with no iotId or nickname is posted.
                        mDeviceGroupGuideView.updateDeviceName(deviceName, 0);
                        RefreshMyDeviceEvent replyEvent = new RefreshMyDeviceEvent();
                        EventBus.getDefault().postSticky(replyEvent);
                    }
                }
            }
        });
    }

    /**
     * 更新设备家庭信息和房间信息
     *
     * @param iotList
     * @param homeId
     * @param roomId
     */
    @Override
    public void updateDeviceHomeInfo(final List<DeviceInfoQueryApi.Response> iotList, final String homeId, String roomId,
                                     final List<DeviceInfoQueryApi.Response> devices, final String groupName) {
        // Loading shown here is hidden in the callbacks, or by addDeviceGroup when grouping
        // follows; it stays visible if the room module is missing.
        if (mDeviceGroupGuideView != null) {
            mDeviceGroupGuideView.showLoading();
        }

        // Only iotIds taken from devices are put into the request models.
        List<BaseDeviceModel> models = new ArrayList<>();
        for (DeviceInfoQueryApi.Response bean : devices) {
            BaseDeviceModel baseDeviceModel = new HomeDeviceModel();
            baseDeviceModel.setIotId(bean.getIotId());
            models.add(baseDeviceModel);
        }

        IRoomModule iRoomModule = ModuleManager.getInstance().getModule(IRoomModule.class);
        if (null != iRoomModule) {
            iRoomModule.updateDeviceHomeAndRoomInfo(homeId, roomId, models, new ApiCallBack() {
                @Override
                public void onFail(int code, String msg) {
                    if (mDeviceGroupGuideView != null) {
                        mDeviceGroupGuideView.hideLoading();
                        // A failed move still opens home, through the overload that takes no
                        // argument.
                        mDeviceGroupGuideView.openHome();
                    }

                    ILog.e(TAG, "error:" + code + " message:" + msg);
                }

                @Override
                public void onSuccess(Object response) {

                    if (mDeviceGroupGuideView != null) {
                        // Moving more than one device with a non-empty group name goes straight on
                        // to group creation in silent mode, which reuses the indicator shown above
                        // and hides it itself; for example two devices named "Hall" make a group,
                        // while a single device opens home.
                        if (devices != null && devices.size() > 1 && !TextUtils.isEmpty(groupName)) {
                            addDeviceGroup(true, devices, groupName, homeId);
                        } else {
                            mDeviceGroupGuideView.hideLoading();
                            mDeviceGroupGuideView.openHome();
                        }
                    }
                }
            });
        }
    }
}
