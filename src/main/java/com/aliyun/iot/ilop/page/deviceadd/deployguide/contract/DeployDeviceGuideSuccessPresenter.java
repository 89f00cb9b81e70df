/*
 * Presenter for the screen shown after a device is added. It opens the device's panel, loads the
 * device's info, lists homes and rooms, renames the device and moves it to another home and room.
 * Most actions look up a module or API client at run time and report back through the view
 * callbacks, and every view call is guarded by a null check. Home and room queries share one
 * loading indicator: the home query shows it and the room query for the current home hides it. A
 * successful rename or move posts a sticky RefreshMyDeviceEvent for its subscribers.
 */
package com.aliyun.iot.ilop.page.deviceadd.deployguide.contract;

import android.app.Activity;
import android.os.Bundle;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.base.ApiDataCallBack;
import com.aliyun.iot.event.RefreshMyDeviceEvent;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.api.DeviceInfoQueryApi;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.data.HomeData;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.data.RoomData;
import com.aliyun.iot.modules.api.IHomeModule;
import com.aliyun.iot.modules.api.IRoomModule;
import com.aliyun.iot.modules.api.IUserDeviceModule;
import com.aliyun.iot.modules.api.home.response.HomeListQueryResponse;
import com.aliyun.iot.modules.api.model.BaseDeviceModel;
import com.aliyun.iot.modules.api.model.HomeDeviceModel;
import com.aliyun.iot.modules.api.model.HomeModel;
import com.aliyun.iot.modules.api.model.RoomModel;
import com.aliyun.iot.modules.api.room.response.RoomListQueryResponse;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.network.BaseApiClient;
import com.aliyun.iot.utils.PluginUnitUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeployDeviceGuideSuccessPresenter implements IDeployDeviceGuideContract.IDeployDeviceGuidePresenter {

    /**
     * Set once in the constructor and checked for null before every use. When it is null,
     * callbacks skip all view updates; the rename and move success paths also skip posting their
     * sticky event.
     */
    public IDeployDeviceGuideContract.IDeployDeviceGuideView deviceGuideView;

    /**
     * Passed to PluginUnitUtils.OpenDevicePanel as the request code for the panel launch in
     * openDeviceFrame.
     */
    public final static int DEVICE_DETAIL_REQUEST_CODE = 1004;
    public final String TAG = "DeployDeviceGuideSuccessPresenter";

    public DeployDeviceGuideSuccessPresenter(IDeployDeviceGuideContract.IDeployDeviceGuideView view) {
        deviceGuideView = view;
    }

    /**
     * Starts three independent steps and waits on none of them: an asynchronous shadow refresh
     * whose result is only logged, the panel launch, and a background property-cache load.
     */
    @Override
    public void openDeviceFrame(String panelType, final String iotId, WeakReference<Activity> reference) {
        Bundle bundle = new Bundle();
        // The device id reaches the panel in this bundle under the key "iotId".
        bundle.putString("iotId", iotId);

        UpdateParam updateParam = new UpdateParam();
        // The refresh uses the EXCEPT_WIFISTATUS update type. Both outcomes are only logged, so
        // the panel opens whether or not the refresh succeeds.
        updateParam.updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL_TYPE_EXCEPT_WIFISTATUS;
        DeviceShadowMgr.getInstance().refreshDeviceShadow(iotId, updateParam, new IProcessListener() {
            @Override
            public void onFail(ErrorInfo errorInfo) {
                ALog.d(TAG, "+<--DeviceShadowMgr.getInstance().refreshDeviceShadow " + "ErrorInfo: " + GsonUtils.toJson(errorInfo));
            }

            @Override
            public void onSuccess(Object o) {
                ALog.d(TAG, "+<--DeviceShadowMgr.getInstance().refreshDeviceShadow " + "Object: " + GsonUtils.toJson(o));
            }
        });
        String urlString = "link://router/" + panelType;
        ALog.d(TAG, "+-->OpenPluginUnit url:" + urlString + " iotId:" + iotId);
        // OpenDevicePanel receives whatever the weak reference holds at this moment, along with
        // the id, route, request code, bundle and the "device-bind-activity" string.
        PluginUnitUtils.OpenDevicePanel(reference.get(), iotId, urlString, DEVICE_DETAIL_REQUEST_CODE, bundle, "device-bind-activity");
        // Warm up the property cache in the background, preferring the local channel
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                PanelDevice panelDevice = new PanelDevice(iotId);
                PanelMethodExtraData panelMethodExtraData = new PanelMethodExtraData(TmpEnum.ChannelStrategy.LOCAL_CHANNEL_FIRST);
                // The completion callback is empty, so the outcome of the cache load is never
                // reported.
                panelDevice.cacheProperties(new IPanelCallback() {
                    @Override
                    public void onComplete(boolean b, Object o) {
                    }
                }, panelMethodExtraData);
            }
        });

    }

    /**
     * Sends one request built from the id and passes the response straight to showDeviceInfo. No
     * loading indicator is involved, and a failure is only logged, leaving the view unchanged.
     */
    @Override
    public void queryDeviceInfoFromIotId(String iotID) {
        BaseApiClient.send("/uc/getByAccountAndDev", "1.0.2",
                new DeviceInfoQueryApi.Request(iotID), new ApiDataCallBack<DeviceInfoQueryApi.Response>() {
                    @Override
                    public void onSuccess(DeviceInfoQueryApi.Response response) {
                        if (deviceGuideView != null) {
                            deviceGuideView.showDeviceInfo(response);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        ILog.e(TAG, "error:" + errorCode + " message:" + errorMsg);
                    }
                });
    }


    /**
     * Shows the loading indicator but does not hide it on success. That is left to the room query
     * started for the current home, which runs with isCurrentHome true and so does not show it a
     * second time. On failure this method hides the indicator itself.
     */
    @Override
    public void queryHomeList() {
        if (deviceGuideView != null) {
            deviceGuideView.showLoading();
        }
        IHomeModule homeModule = ModuleManager.getInstance().getModule(IHomeModule.class);
        if (homeModule != null) {
            homeModule.getAllHomeList(1, new ApiCallBack<HomeListQueryResponse>() {

                @Override
                public void onFail(int i, String s) {
                    ILog.e(TAG, "error:" + i + " message:" + s);

                    if (deviceGuideView != null) {
                        deviceGuideView.hideLoading();
                    }
                }

                @Override
                public void onSuccess(HomeListQueryResponse homeListQueryResponse) {
                    List<HomeData> homeDataList = new ArrayList<>();


                    // Each home becomes a HomeData in response order. For each home marked
                    // current, a room query starts inside the loop, ahead of showHomeList; if
                    // several homes were marked current, each would start its own query.
                    for (HomeModel homeModel : homeListQueryResponse.getData()) {
                        final HomeModel finalHomeModel = homeModel;
                        if (finalHomeModel.isCurrentHome()) {
                            queryRoomListFromHomeId(finalHomeModel.getHomeId(), true);
                        }
                        HomeData homeData = new HomeData(finalHomeModel);
                        homeDataList.add(homeData);
                    }
                    if (deviceGuideView != null) {
                        deviceGuideView.showHomeList(homeDataList);
                    }
                }
            });
        }
    }

    /**
     * Shows the indicator only when isCurrentHome is false, because the current-home call comes
     * from queryHomeList, which has already shown it. Both outcomes hide it.
     */
    @Override
    public void queryRoomListFromHomeId(String homeID, final boolean isCurrentHome) {
        if (!isCurrentHome) {
            if (deviceGuideView != null) {
                deviceGuideView.showLoading();
            }
        }

        IRoomModule roomModule = ModuleManager.getInstance().getModule(IRoomModule.class);
        if (roomModule != null) {
            roomModule.getAllRoomListInfo(1, homeID, new ApiCallBack<RoomListQueryResponse>() {

                @Override
                public void onFail(int i, String s) {
                    if (deviceGuideView != null) {
                        deviceGuideView.hideLoading();
                    }
                    ILog.e(TAG, "error:" + i + " message:" + s);
                }

                @Override
                public void onSuccess(RoomListQueryResponse roomListQueryResponse) {
                    // When the view exists, a null response, null items or zero items all give an
                    // empty list. So showRoomList is always called with a non-null list.
                    if (deviceGuideView != null) {
                        deviceGuideView.hideLoading();
                        List<RoomData> roomDataList = new ArrayList<>();
                        if(roomListQueryResponse != null) {
                            if (roomListQueryResponse.getItems() != null && roomListQueryResponse.getItems().size() > 0) {
                                for (RoomModel roomModel : roomListQueryResponse.getItems()) {
                                    RoomData roomData = new RoomData(roomModel);
                                    roomDataList.add(roomData);
                                }
                            }
                        }

                        deviceGuideView.showRoomList(roomDataList);
                    }
                }
            });
        }
    }

    /**
     * On success the view gets the new name and a RefreshMyDeviceEvent carrying both the id and
     * the name is posted. On failure the indicator is hidden and the error logged, and neither the
     * name update nor the event is sent.
     */
    @Override
    public void resetDeviceName(final String iotId, final String nickName) {
        if (deviceGuideView != null) {
            deviceGuideView.showLoading();
        }
        IUserDeviceModule userDeviceModule = ModuleManager.getInstance().getModule(IUserDeviceModule.class);
        if (userDeviceModule != null) {
            userDeviceModule.deviceRename(iotId, nickName, new ApiCallBack() {
                @Override
                public void onFail(int i, String s) {
                    if (deviceGuideView != null) {
                        deviceGuideView.hideLoading();
                    }
                    ILog.e(TAG, "error:" + i + " message:" + s);
                }

                @Override
                public void onSuccess(Object o) {
                    if (deviceGuideView != null) {
                        deviceGuideView.hideLoading();
                        deviceGuideView.updateDeviceName(nickName);
                        RefreshMyDeviceEvent refreshMyDeviceEvent = new RefreshMyDeviceEvent();
                        refreshMyDeviceEvent.iotID = iotId;
                        refreshMyDeviceEvent.nickName = nickName;
                        // With EventBus, postSticky keeps this event after delivery, so a
                        // subscriber that registers later still receives it.
                        EventBus.getDefault().postSticky(refreshMyDeviceEvent);
                    }
                }
            });
        }
    }

    /**
     * Moves one device by putting its id into a single-item list, the list form that
     * updateDeviceHomeAndRoomInfo takes. On success it asks the view to open the device frame and
     * posts a sticky RefreshMyDeviceEvent with only iotID set, leaving nickName unset.
     */
    @Override
    public void updateDeviceHomeInfo(final String iotId, String newhomeId, String roomId) {
        if (deviceGuideView != null) {
            deviceGuideView.showLoading();
        }
        List<BaseDeviceModel> deviceModels = new ArrayList<>();
        // Only the id is set on the model; the target home and room are passed as separate
        // arguments.
        BaseDeviceModel baseDeviceModel = new HomeDeviceModel();
        baseDeviceModel.setIotId(iotId);
        deviceModels.add(baseDeviceModel);

        IRoomModule roomModule = ModuleManager.getInstance().getModule(IRoomModule.class);
        if (roomModule != null) {
            roomModule.updateDeviceHomeAndRoomInfo(newhomeId, roomId, deviceModels, new ApiCallBack() {
                @Override
                public void onFail(int i, String s) {
                    if (deviceGuideView != null) {
                        deviceGuideView.hideLoading();
                    }
                    ILog.e(TAG, "error:" + i + " message:" + s);
                }

                @Override
                public void onSuccess(Object o) {
                    if (deviceGuideView != null) {
                        deviceGuideView.showLoading();
                        deviceGuideView.openDeviceFrame();
                        RefreshMyDeviceEvent refreshMyDeviceEvent = new RefreshMyDeviceEvent();
                        refreshMyDeviceEvent.iotID = iotId;
                        EventBus.getDefault().postSticky(refreshMyDeviceEvent);
                    }
                }
            });
        }
    }
}
