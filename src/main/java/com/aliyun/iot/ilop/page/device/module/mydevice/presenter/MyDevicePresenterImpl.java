/*
 * Backs a device list screen. It loads bound devices and groups from the cloud and falls back to a
 * locally cached copy, adjusting each device's status by load mode and by locally found devices.
 * It subscribes one PanelDevice per device so status and property changes reach the shared
 * notifier, and it sends switch commands, fires and lists scenes with a disk cache, renames and
 * unbinds devices, and opens the share, scan and device panel pages. The model object is the
 * shared store: the cached list, the per-iotId PanelDevice instances, switch values and nicknames
 * are all written there and read back by later calls. The view is handed to the notifier and event
 * manager in attachView and cleared in detachView, and the find scan runs only between onViewShow
 * and onViewHide.
 */
package com.aliyun.iot.ilop.page.device.module.mydevice.presenter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.alink.linksdk.tmp.data.devdetail.DevDTO;
import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DiskLruHelper;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.performance.FloatWindowHelper;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.component.find.DeviceFindBusiness;
import com.aliyun.iot.component.find.ScanCallBack;
import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.data.callback.IIntelligenceCallback;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.data.model.SceneWrapper;
import com.aliyun.iot.data.source.IntelligenceRepository;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.request.ExecuteSceneRequest;
import com.aliyun.iot.ilop.page.device.bean.request.GetSceneListRequest;
import com.aliyun.iot.ilop.page.device.bean.request.IotIdPresenterRequest;
import com.aliyun.iot.ilop.page.device.bean.request.ListDevicesRequest;
import com.aliyun.iot.ilop.page.device.bean.request.RenameDeviceRequest;
import com.aliyun.iot.ilop.page.device.bean.request.TurnOffDeviceRequest;
import com.aliyun.iot.ilop.page.device.bean.request.TurnOnDeviceRequest;
import com.aliyun.iot.ilop.page.device.bean.request.UnbindDeviceRequest;
import com.aliyun.iot.ilop.page.device.bean.response.ExecuteSceneResponse;
import com.aliyun.iot.ilop.page.device.bean.response.GetSceneListResponse;
import com.aliyun.iot.ilop.page.device.bean.response.ListDevicesResponse;
import com.aliyun.iot.ilop.page.device.bean.response.TurnOffDeviceResponse;
import com.aliyun.iot.ilop.page.device.bean.response.TurnOnDeviceResponse;
import com.aliyun.iot.ilop.page.device.bean.response.UnbindDeviceResponse;
import com.aliyun.iot.ilop.page.device.module.base.IPresenterListener;
import com.aliyun.iot.ilop.page.device.module.base.MainThreadListener;
import com.aliyun.iot.ilop.page.device.module.base.PresenterRequest;
import com.aliyun.iot.ilop.page.device.module.base.PresenterResponse;
import com.aliyun.iot.ilop.page.device.module.mydevice.model.IMyDeviceModel;
import com.aliyun.iot.ilop.page.device.module.mydevice.model.MyDeviceModelImpl;
import com.aliyun.iot.ilop.page.device.module.mydevice.view.IMyDeviceView;
import com.aliyun.iot.ilop.page.device.utils.BreezeUtil;
import com.aliyun.iot.ilop.page.device.utils.CloudUtils;
import com.aliyun.iot.utils.NetworkUtils;
import com.aliyun.iot.utils.PluginUnitUtils;
import com.aliyun.iot.utils.SystemHotPermission;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import de.greenrobot.event.EventBus;

/**
 * 设备列表界面的Presenter
 */
public class MyDevicePresenterImpl extends IMyDevicePresenter {
    public static final String TAG = "[PageDevice]MyDevicePresenterImpl";
    public static final String INTENT_SHARE_IOT_ID_LIST = "intent_share_iot_id_list";
    /**
     * Held weakly so the presenter does not keep the screen alive; the page-opening methods check
     * get() for null and report failure instead of opening anything.
     */
    public WeakReference<Activity> mActivityRef;
    /**
     * Shared cache for every method here: the device and group list, one PanelDevice per iotId,
     * switch values and nicknames are all read from and written to this object.
     */
    public IMyDeviceModel mMyDeviceModel;
    public DeviceFindBusiness mDeviceFindBusiness;
    /**
     * The same notifier instance is passed to every subAllEvents call, so all device subscriptions
     * report to one place whose view is swapped in attachView and detachView.
     */
    public DeviceStatusAndProChangeNotifier mDeviceStatusAndProChangeNotifier;
    public MyDeviceEventMgr mMyDeviceEventMgr;
    /**
     * Stays true until the first online getDeviceAndGroupList call, which then also posts a load
     * of the cached list so the screen shows something before the cloud reply arrives.
     */
    public boolean isFisrtLoad = true;

    //场景缓存
    public DiskLruHelper mDiskLruHelper = new DiskLruHelper("scene_list_cache", 1);
    private static final String SCENE_MAIN_PAGE_KEY = "main_page_scene";


    /**
     * The notifier is built with whatever view the base class holds at this point; attachView
     * later replaces it with the attached view.
     */
    public MyDevicePresenterImpl(Activity activity) {
        mMyDeviceModel = new MyDeviceModelImpl();
        mActivityRef = new WeakReference<>(activity);
        mDeviceStatusAndProChangeNotifier = new DeviceStatusAndProChangeNotifier(mPresenterView, mMyDeviceModel);
        mMyDeviceEventMgr = new MyDeviceEventMgr(mMyDeviceModel);
        // The scan result only drives the provisioning red dot: a non-empty found list shows it
        // and a null or empty list hides it.
        mDeviceFindBusiness = new DeviceFindBusiness(false);
        mDeviceFindBusiness.setScanCallBack(new ScanCallBack() {
            @Override
            public void onScanFilterSuccess(List<DeviceFindData> deviceFindDataList) {
                ALog.d(TAG, "DeviceFindBusiness onDeviceFind deviceFindDataList:" + deviceFindDataList);
                // A scan result that arrives while no view is set is logged and dropped, so the
                // red dot keeps its last state.
                if (mPresenterView == null) {
                    ALog.e(TAG, "DeviceFindBusiness mPresenterView empty");
                    return;
                }
                //刷新配网红点
                if (deviceFindDataList == null || deviceFindDataList.isEmpty()) {
                    mPresenterView.refreshRedDot(false);
                } else {
                    mPresenterView.refreshRedDot(true);
                }
            }

            @Override
            public void onDeviceTimeOut() {

            }
        });
    }

    /**
     * 获取设备列表和分组信息
     *
     * @param request
     * @param showToast
     * @param callback
     */
    @Override
    public void getDeviceAndGroupList(final ListDevicesRequest request, boolean showToast,
                                      final IPresenterListener callback) {
        // Both arguments are required; when either is null the method returns without calling the
        // callback at all.
        if (callback == null || request == null) {
            ALog.e(TAG, "getDeviceAndGroupList callback null or request null");
            return;
        }
        if (NetworkUtils.isNetworkConnected()) {
            // Only on the first online call is the cached list delivered at once, in mode 1,
            // before the cloud request has answered.
            if (isFisrtLoad) {
                ALog.d(TAG, "getDeviceAndGroupList request:" + request + " callback:" + callback
                        + " isNetworkConnected true");
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ALog.d(TAG, "getDeviceAndGroupList request:加载本地数据");
                        getLocalDeviceAndGroupList(request, callback, 1);
                    }
                });
                isFisrtLoad = false;
            }
            //有网络
            CloudUtils.listDevices(request, new IPresenterListener() {
                @Override
                public void onSuccess(PresenterRequest presenterRequest, PresenterResponse presenterResponse) {
                    // The cached list is delivered first in mode 1, so the caller can receive
                    // onSuccess twice on one call: once with cached data and once with the fresh
                    // list.
                    getLocalDeviceAndGroupList(request, callback, 1);
                    ALog.d(TAG, "getDeviceAndGroupList listDevices onSuccess result:" + presenterResponse);
                    ListDevicesResponse listDevicesResponse = (ListDevicesResponse) presenterResponse;
                    //订阅回调事件
                    subAllDeviceEvent(listDevicesResponse);
                    ListDevicesResponse tmpLocalShareDevices = mMyDeviceModel.getDevcieAndGroupList(request);
                    if (tmpLocalShareDevices != null && tmpLocalShareDevices.data != null) {
                        // The comparison runs only when both cached lists are non-empty; if
                        // devices and groups serialize identically, the method returns without
                        // saving or a second callback, leaving the cached delivery above as the
                        // only result.
                        if (tmpLocalShareDevices.data.groupList != null && tmpLocalShareDevices.data.deviceList != null
                                && !tmpLocalShareDevices.data.groupList.isEmpty()
                                && !tmpLocalShareDevices.data.deviceList.isEmpty()) {
                            if (isEqual(tmpLocalShareDevices.data.deviceList,
                                    listDevicesResponse.data.deviceList
                            )) {
                                if (isEqual(tmpLocalShareDevices.data.groupList,
                                        listDevicesResponse.data.groupList
                                )) {
                                    return;
                                }
                            }
                            // The cached lists differ from the cloud lists, so the fresh response
                            // replaces the cache and is delivered.
                            ALog.d(TAG, "getDeviceAndGroupList request size:" + listDevicesResponse.data.deviceList
                                    + " local size:" + tmpLocalShareDevices.data.deviceList);
                            mMyDeviceModel.saveDevcieAndGroupList(request, listDevicesResponse);
                            callback.onSuccess(presenterRequest, presenterResponse);
                            return;
                        }
                    }
                    // Reached when there is no cache or one cached list is empty: the fresh
                    // response is always saved and delivered without comparison.
                    mMyDeviceModel.saveDevcieAndGroupList(request, listDevicesResponse);
                    callback.onSuccess(presenterRequest, presenterResponse);
                }

                @Override
                public void onFail(PresenterRequest presenterRequest, AError aError) {
                    ALog.d(TAG, "getDeviceAndGroupList listDevices onFail error:" + aError);
                    // A cloud failure may show the network toast, but the caller is then served
                    // from the cache in mode 2.
                    if (showToast) {
                        showToast(AApplication.getInstance().getResources().getString(R.string.thirdparty_network_exception));
                    }
                    // Mode 2 marks the list as locally controllable and the phone as online, which
                    // makes the cached statuses merge with the locally found devices.
                    getLocalDeviceAndGroupList(request, callback, 2);
                }
            });
        } else {
            ALog.d(TAG, "getDeviceAndGroupList request:" + request + " callback:" + callback
                    + " isNetworkConnected false");
            //提示下无网络的Toast
            if (showToast) {
                showToast(AApplication.getInstance().getResources().getString(R.string.thirdparty_network_exception));
            }
            // Without a network the cache is posted in mode 3, which turns every status 1 into 3
            // before delivery.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    getLocalDeviceAndGroupList(request, callback, 3);

                }
            });
        }
    }

    /**
     * 判断两个LIST是否相同
     * true:相同
     * false:不同
     *
     * @param list1
     * @param list2
     * @return
     */
    private boolean isEqual(List list1, List list2) {
        // The same reference, including two nulls, is equal; exactly one null is unequal.
        if (list1 == list2) {
            return true;
        }
        if (list1 == null || list2 == null) {
            return false;
        }
        // Equality is decided by comparing the fastjson serializations, so order and every
        // serialized field count: [a, b] and [b, a] compare as different.
        return TextUtils.equals(JSON.toJSONString(list1), JSON.toJSONString(list2));
    }

    /**
     * 获取本地设备列表和分组信息, 获取失败则回调失败
     *
     * @param request
     * @param callback
     */
    public void getLocalDeviceAndGroupList(ListDevicesRequest request, IPresenterListener callback, int deviceStatus) {
        // Returns silently on null arguments, like the public entry points, without calling the
        // callback.
        if (callback == null || request == null) {
            ALog.e(TAG, "getLocalDeviceAndGroupList callback or request empty");
            return;
        }
        //加载本地的数据给用户
        ListDevicesResponse listDevicesResponse = mMyDeviceModel.getDevcieAndGroupList(request);
        // With nothing cached, the caller gets onFail with a null error, which is the only failure
        // this method reports.
        if (listDevicesResponse == null || listDevicesResponse.data == null) {
            ALog.e(TAG, "getLocalDeviceAndGroupList listDevicesResponse empty");
            callback.onFail(request, null);
            return;
        }

        ALog.d(TAG, "deviceStatus: " + deviceStatus);   //deviceStatus 1 2 3
        // Modes 1 and 3 clear both flags and any other value, including 2, sets both; the flags
        // then choose which status rewrite below applies.
        if (deviceStatus == 1 || deviceStatus == 3) {
            listDevicesResponse.data.localControl = false;
            listDevicesResponse.data.cellPhoneOnline = false;
        } else {
            listDevicesResponse.data.localControl = true;   //支持局域网控制
            listDevicesResponse.data.cellPhoneOnline = true;    //手机端在线
        }
        //本地已接入设备
        JSONArray devInfoDataList = DeviceManager.getInstance().getLocalAuthedDeviceDataList();
        List<DevDTO> allDeviceInfoDataList = null;
        if (!TextUtils.isEmpty(String.valueOf(devInfoDataList)) && devInfoDataList != null) {
            allDeviceInfoDataList = JSON.parseArray(devInfoDataList.toString(), DevDTO.class);
        }
        //云端已绑定设备列表
        List<ListDevicesResponse.Device> cloudDevicesList = listDevicesResponse.data.deviceList;
        if (cloudDevicesList != null) {
            if (listDevicesResponse.data.localControl) {
                // Each cloud device is matched by iotId, ignoring case, against the local entries;
                // the first match gives its status, and 3 is used when nothing matches.
                for (ListDevicesResponse.Device cloudDevice : cloudDevicesList) {     //遍历云端设备列表
                    int devStatus = 3; //本地未找到时的状态
                    if (allDeviceInfoDataList != null) {
                        for (DevDTO allDeviceInfoData : allDeviceInfoDataList) {    //遍历本地设备列表
                            if (cloudDevice != null && allDeviceInfoData != null) {
                                if (!TextUtils.isEmpty(cloudDevice.iotId) && cloudDevice.iotId.equalsIgnoreCase(allDeviceInfoData.iotId)) {
                                    devStatus = allDeviceInfoData.status;
                                    break;
                                }
                            }
                        }
                    }
                    // A local status of 1 overrides the cloud status; any other local result only
                    // downgrades a cloud status of 1 to 3. For example, cloud 3 with local 1
                    // becomes 1, cloud 1 with no local match becomes 3, and cloud 3 with no match
                    // stays 3.
                    if (devStatus == 1) {
                        cloudDevice.status = devStatus;
                    } else {
                        if (cloudDevice.status == 1) {
                            cloudDevice.status = 3;
                        }
                    }
                }
            } else {
                if (deviceStatus == 1) {
                    for (ListDevicesResponse.Device cloudDevice : cloudDevicesList) {
                        if (cloudDevice.status == 3) {
                            cloudDevice.status = 3;
                        } else if (cloudDevice.status == 1) {
                            cloudDevice.status = 1;
                        }
                    }
                } else if (deviceStatus == 3) {    //显示设备离线
                    for (ListDevicesResponse.Device cloudDevice : cloudDevicesList) {
                        if (cloudDevice.status == 1) {
                            cloudDevice.status = 3;
                        } else if (cloudDevice.status == 3) {
                            cloudDevice.status = 3;
                        }
                    }
                }
            }
        }
        //订阅所有回调事件
        subAllDeviceEvent(listDevicesResponse);
        callback.onSuccess(request, listDevicesResponse);
    }


    /**
     * 订阅所有设备的回调事件
     *
     * @param listDevicesResponse
     */
    public void subAllDeviceEvent(ListDevicesResponse listDevicesResponse) {
        ALog.d(TAG, "subAllDeviceEvent listDevicesResponse:" + listDevicesResponse);
        if (listDevicesResponse == null || listDevicesResponse.data == null || listDevicesResponse.data.deviceList == null) {
            ALog.d(TAG, "subAllDeviceEvent listDevicesResponse empty");
            return;
        }
        // Runs on every list load, so null entries and any iotId that already has a PanelDevice in
        // the model are skipped; each device is therefore subscribed once per model.
        for (ListDevicesResponse.Device device : listDevicesResponse.data.deviceList) {
            if (device == null) {
                continue;
            }
            PanelDevice panelDevice = mMyDeviceModel.getPanelDevice(device.iotId);
            if (panelDevice != null) {
                continue;
            }
            //如果pandaDevice为空，那么就订阅回调事件
            PanelDevice newPandaDevice = new PanelDevice(device.iotId);
            newPandaDevice.subAllEvents(mDeviceStatusAndProChangeNotifier, new IPanelCallback() {
                @Override
                public void onComplete(boolean b, Object o) {
                    ALog.d(TAG, "subAllDeviceEvent onComplete b:" + b);
                }
            });
            mMyDeviceModel.setPanelDevice(device.iotId, newPandaDevice);
        }
    }


    /**
     * 设备开关控制
     *
     * @param presenterRequest
     * @param status
     * @param presenterResponse
     * @param callback
     */
    public void controlDeviceSwtich(final IotIdPresenterRequest presenterRequest, final int status, final PresenterResponse presenterResponse, final IPresenterListener callback) {
        ALog.d(TAG, "controlDeviceSwtich presenterRequest:" + presenterRequest + " presenterRequest:" + presenterRequest + " callback:" + callback);
        if (presenterRequest == null || callback == null) {
            ALog.e(TAG, "controlDeviceSwitch request or callback empty");
            return;
        }
        //设置云属性
        ListDevicesResponse.Device deviceData = mMyDeviceModel.getDevice(presenterRequest.iotId);
        if (deviceData == null || deviceData.propertyList == null) {
            ALog.d(TAG, "controlDeviceSwtich device or list empty");
            callback.onFail(presenterRequest, null);
            return;
        }
        boolean controlled = false;
        // Only the first property named LightSwitch, PowerSwitch or WorkSwitch is used; the break
        // after setProperties means one command is sent per call.
        for (final ListDevicesResponse.DeviceProperty property : deviceData.propertyList) {
            if (property != null && property.identifier.equals("LightSwitch")
                    || property.identifier.equals("PowerSwitch")
                    || property.identifier.equals("WorkSwitch")) {
                controlled = true;
                // The payload has the form {"iotId": id, "items": {identifier: status}}; for
                // example turnOnDevice on a device with PowerSwitch sends items {"PowerSwitch":
                // 1}.
                Map<String, Object> items = new HashMap<>();
                items.put(property.identifier, status);
                Map<String, Object> params = new HashMap<>();
                params.put("iotId", presenterRequest.iotId);
                params.put("items", items);
                String jsonRequest = JSON.toJSONString(params);
                //开关API处理
                PanelDevice panelDevice = mMyDeviceModel.getPanelDevice(presenterRequest.iotId);
                if (panelDevice == null) {
                    panelDevice = new PanelDevice(presenterRequest.iotId);
                    panelDevice.subAllEvents(mDeviceStatusAndProChangeNotifier, new IPanelCallback() {
                        @Override
                        public void onComplete(boolean isSuccess, Object result) {
                            ALog.d(TAG, "subAllDeviceEvent onComplete b:" + isSuccess);
                        }
                    });
                    mMyDeviceModel.setPanelDevice(presenterRequest.iotId, panelDevice);
                }
                // An uninitialised device is initialised with a null context and an empty
                // completion callback.
                if (!panelDevice.isInit()) {
                    panelDevice.init(null, new IPanelCallback() {
                        @Override
                        public void onComplete(boolean isSuccess, Object result) {

                        }
                    });
                }
                //如果成功就更新数据库和UI
                panelDevice.setProperties(jsonRequest, new IPanelCallback() {
                    @Override
                    public void onComplete(boolean isSuccess, Object result) {
                        ALog.d(TAG, "controlDeviceSwtich setProperties isSuccess:" + isSuccess + " data:" + GsonUtils.toJson(result) + " newValue:" + status);
                        // Success from the device layer alone is not enough: the result must parse
                        // into the request's responseClass and carry code 200.
                        if (isSuccess) {
                            PresenterResponse presenterResponseTmp = null;
                            try {
                                if (result != null) {
                                    presenterResponseTmp = (PresenterResponse) JSON.parseObject(result.toString(), presenterRequest.responseClass);
                                }
                            } catch (Exception e) {
                                ALog.e(TAG, "turnOffDevice setProperties onComplete e:" + e.toString());
                            }
                            // On code 200 the callback is posted to the main thread and the cached
                            // switch value is stored as the string form of status, "0" or "1".
                            if (presenterResponseTmp != null && presenterResponseTmp.code == 200) {
                                final PresenterResponse finalPresenterResponseTmp = presenterResponseTmp;
                                mMainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(presenterRequest, finalPresenterResponseTmp);
                                    }
                                });
                                //更新数据库
                                mMyDeviceModel.updateDeviceSwitchValue(presenterRequest.iotId, property.identifier, String.valueOf(status));
                            } else {
                                // A parsed response with another code becomes an AError with that
                                // code and localizedMsg; a result that did not parse gives a null
                                // error.
                                AError error = null;
                                if (presenterResponseTmp != null) {
                                    error = new AError();
                                    error.setCode(presenterResponseTmp.code);
                                    error.setMsg(presenterResponseTmp.localizedMsg);
                                }
                                final AError finalAError = error;
                                mMainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFail(presenterRequest, finalAError);
                                    }
                                });
                            }
                        } else {
                            // On failure the result is passed on as the error only when it is an
                            // AError; otherwise the caller gets null.
                            AError error = null;
                            if (result != null && result instanceof AError) {
                                error = (AError) result;
                            }
                            final AError finalError = error;
                            mMainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFail(presenterRequest, finalError);
                                }
                            });
                        }
                    }
                });
                break;
            }
        }
        // When no switch property exists, the failure is reported synchronously with a null error
        // and nothing is sent.
        if (!controlled) {
            ALog.e(TAG, "controlDeviceSwtich not controlled propertyList:" + deviceData.propertyList);
            callback.onFail(presenterRequest, null);
        }
    }

    /**
     * 关闭设备
     *
     * @param request
     * @param callback
     */
    @Override
    public void turnOffDevice(TurnOffDeviceRequest request, IPresenterListener callback) {
        ALog.d(TAG, "turnOffDevice request:" + request + " callback:" + callback);
        if (callback == null || request == null) {
            ALog.e(TAG, "turnOffDevice empty error");
            return;
        }
        // Off is the switch value 0, written to the first matching switch property.
        controlDeviceSwtich(request, 0, new TurnOffDeviceResponse(), callback);
    }


    /**
     * 打开设备
     *
     * @param request
     * @param callback
     */
    @Override
    public void turnOnDevice(TurnOnDeviceRequest request, IPresenterListener callback) {
        ALog.d(TAG, "turnOnDevice request:" + request + " callback:" + callback);
        if (callback == null || request == null) {
            ALog.e(TAG, "turnOnDevice empty error");
            return;
        }
        // On is the switch value 1, written the same way as turnOffDevice.
        controlDeviceSwtich(request, 1, new TurnOnDeviceResponse(), callback);
    }

    @Override
    public void executeScene(final ExecuteSceneRequest request, final IPresenterListener callback) {
        ALog.d(TAG, "executeScene request:" + request + " callback:" + callback);
        if (request == null || callback == null) {
            ALog.e(TAG, "executeScene request or callback empty");
            return;
        }
        // Both outcomes go through this wrapper, which forwards to the caller using the main
        // thread handler.
        final MainThreadListener mainThreadPresenterListener = new MainThreadListener(mMainThreadHandler, callback);
        IntelligenceRepository.getInstance().fireScene(request.sceneId, new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel result) {
                ALog.e(TAG, "executeScene onSuccess result:" + result);
                // A null result is routed into this callback's own onFail, so the caller sees one
                // onFail with a null error.
                if (result == null) {
                    ALog.e(TAG, "executeScene onSuccess result empty");
                    onFail(null);
                    return;
                }
                // Only the code and localized message are copied, so the caller must check code to
                // learn whether the scene actually ran.
                ExecuteSceneResponse executeSceneResponse = new ExecuteSceneResponse();
                executeSceneResponse.code = result.code;
                executeSceneResponse.localizedMsg = result.localizedMsg;
                mainThreadPresenterListener.onSuccess(request, executeSceneResponse);
            }

            @Override
            public void onFail(Exception exception) {
                ALog.e(TAG, "getSceneList onFail exception:" + exception);
                mainThreadPresenterListener.onFail(request, null);
            }
        });
    }

    /**
     * 获取场景列表
     *
     * @param request
     * @param callback
     */
    @Override
    public void getSceneList(final GetSceneListRequest request, final IPresenterListener callback) {
        ALog.d(TAG, "getSceneList request:" + request + " callback:" + callback);
        if (request == null || callback == null) {
            ALog.e(TAG, "getSceneList request or callback empty");
            return;
        }
        // The wrapper forwards both cached and network results using the main thread handler.
        final MainThreadListener mainThreadPresenterListener = new MainThreadListener(mMainThreadHandler, callback);
        //先从缓存读取
        String sceneJson = mDiskLruHelper.getString(SCENE_MAIN_PAGE_KEY);
        // A cached scene list is delivered first with code 200, so a caller with a cache can
        // receive onSuccess twice: cached, then fresh.
        if (!TextUtils.isEmpty(sceneJson)) {
            SceneWrapper data = JSON.parseObject(sceneJson, SceneWrapper.class);
            PresenterResponse getSceneListResponse = new GetSceneListResponse();
            getSceneListResponse.data = data;
            getSceneListResponse.code = 200;
            mainThreadPresenterListener.onSuccess(request, getSceneListResponse);
        }
        IntelligenceRepository.getInstance().getSceneList(request.pageNum, request.pageSize, request.groupId, request.extra, new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel result) {
                ALog.d(TAG, "getSceneList onSuccess result:" + result);
                if (result == null || result.data == null) {
                    ALog.e(TAG, "getSceneList onSuccess result empty");
                    onFail(null);
                    return;
                }
                // The raw data string is cached before parsing, so the next call starts from this
                // page's result.
                mDiskLruHelper.saveValue(SCENE_MAIN_PAGE_KEY, result.data.toString());
                SceneWrapper data = JSON.parseObject(result.data.toString(), SceneWrapper.class);
                PresenterResponse getSceneListResponse = new GetSceneListResponse();
                getSceneListResponse.data = data;
                // Unlike the cached deliveries, the fresh response carries the server's code
                // rather than a fixed 200.
                getSceneListResponse.code = result.code;
                mainThreadPresenterListener.onSuccess(request, getSceneListResponse);
            }

            @Override
            public void onFail(Exception exception) {
                ALog.e(TAG, "getSceneList onFail exception:" + exception);
                // On failure the cache is read again; when present it is delivered as a success
                // with code 200, so the caller can receive the cached list twice and no failure.
                String sceneJson = mDiskLruHelper.getString(SCENE_MAIN_PAGE_KEY);
                if (!TextUtils.isEmpty(sceneJson)) {
                    SceneWrapper data = JSON.parseObject(sceneJson, SceneWrapper.class);
                    PresenterResponse getSceneListResponse = new GetSceneListResponse();
                    getSceneListResponse.data = data;
                    getSceneListResponse.code = 200;
                    mainThreadPresenterListener.onSuccess(request, getSceneListResponse);
                    return;
                }
                // Only a failed request with an empty cache reaches the caller as onFail, with a
                // null error.
                mainThreadPresenterListener.onFail(request, null);
            }
        });
    }

    /**
     * @param request
     * @param callback
     */
    @Override
    public void renameDevice(final RenameDeviceRequest request, final IPresenterListener callback) {
        ALog.d(TAG, "renameDevice callback:" + callback + " request:" + request);
        if (request == null || callback == null) {
            ALog.e(TAG, "renameDevice request or callback empty");
            return;
        }
        // Offline, only a toast is shown on the UI thread and the callback is never called.
        if (!NetworkUtils.isNetworkConnected()) {
            ThreadTools.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(AApplication.getInstance().getResources().getString(R.string.thirdparty_network_exception));
                }
            });
            return;
        }
        CloudUtils.renameDevice(request, new IPresenterListener() {
            @Override
            public void onSuccess(PresenterRequest r, PresenterResponse resp) {
                // The caller is told first, then the cached nickname is updated from the request,
                // not from the response.
                callback.onSuccess(r, resp);
                mMyDeviceModel.updateDeviceNickName(request.iotId, request.nickName);
            }

            @Override
            public void onFail(PresenterRequest r, AError error) {
                callback.onFail(r, error);
            }
        });
    }

    /**
     * 分享设备
     *
     * @param iotIdList
     * @param useNotifyUri
     * @param extralDataBundle
     */
    @Override
    public boolean startSharePage(List<String> iotIdList, String useNotifyUri, Bundle extralDataBundle) {
        ALog.d(TAG, "startSharePage uri:" + useNotifyUri + " bundle:" + extralDataBundle + " iotIdList：" + iotIdList);
        // A null or empty list returns false before any bundle is touched.
        if (iotIdList == null || iotIdList.isEmpty()) {
            ALog.e(TAG, "startSharePage iotIdList empty");
            return false;
        }
        // Copied because putStringArrayList needs an ArrayList.
        ArrayList strArray = new ArrayList(iotIdList);
        boolean ret = false;
        Bundle bundle;
        Activity activity = mActivityRef.get();
        if (null != extralDataBundle) {
            // A caller-supplied bundle is reused and gains the iotId list entry, even when no page
            // is opened.
            bundle = extralDataBundle;
        } else {
            bundle = new Bundle();
        }
        bundle.putStringArrayList(INTENT_SHARE_IOT_ID_LIST, strArray);
        // Returns true only when the activity is still alive and the share page was asked to open.
        if (activity != null) {
            PluginUnitUtils.OpenPluginUnit(activity, "/page/share/adduser", bundle);
            ret = true;
        }
        return ret;
    }

    /**
     * 打开配网扫码页面
     *
     * @param useNotifyUri
     * @param extralDataBundle
     */
    @Override
    public boolean startProvisionPage(String useNotifyUri, Bundle extralDataBundle) {
        ALog.d(TAG, "startProvisionPage uri:" + useNotifyUri + " bundle:" + extralDataBundle);
        boolean isSuccessful = false;
        final Activity activity = mActivityRef.get();
        // Both parameters are only logged; the scan page opens only when the hot permission check
        // passes and the activity is still alive.
        if (SystemHotPermission.getInstance().isHotPermission(AApplication.getInstance().getApplicationContext()) &&
                activity != null) {
            PluginUnitUtils.OpenPluginUnit(activity, "page/scan", 1000);
            isSuccessful = true;
        }
        return isSuccessful;
    }

    /**
     * 解绑设备
     *
     * @param iotIdPresenterRequest
     * @param callback
     */
    @Override
    public void unbindDevice(final UnbindDeviceRequest iotIdPresenterRequest, final IPresenterListener callback) {
        ALog.d(TAG, "unbindDevice callback:" + callback + " request:" + iotIdPresenterRequest);
        if (iotIdPresenterRequest == null || callback == null) {
            ALog.e(TAG, "renameDevice request or callback empty");
            return;
        }
        // Offline, only a toast is shown on the UI thread and the callback is never called.
        if (!NetworkUtils.isNetworkConnected()) {
            ThreadTools.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(AApplication.getInstance().getResources().getString(R.string.thirdparty_network_exception));
                }
            });
            return;
        }
        CloudUtils.unbindDevice(iotIdPresenterRequest, new IPresenterListener<UnbindDeviceRequest, UnbindDeviceResponse>() {
            @Override
            public void onSuccess(UnbindDeviceRequest r, UnbindDeviceResponse resp) {
                // The device is removed from the model and the view's scene list refreshed before
                // the caller is told of success.
                mMyDeviceModel.removeDevice(iotIdPresenterRequest.iotId);
                if (mPresenterView != null) {
                    mPresenterView.refreshSceneList();
                }
                callback.onSuccess(r, resp);

            }

            @Override
            public void onFail(UnbindDeviceRequest r, AError error) {
                callback.onFail(r, error);
            }
        });
    }

    /**
     * 启动设备面板
     *
     * @param iotId
     */
    @Override
    public boolean startDevicePanel(final String iotId) {
        ALog.d(TAG, "startDevicePanel iotId:" + iotId);
        //从缓存获取设备数据
        final ListDevicesResponse.Device device = mMyDeviceModel.getDevice(iotId);
        if (device == null) {
            ALog.e(TAG, "startDevicePanel error device empty");
            return false;
        }
        final Activity activity = mActivityRef.get();
        if (activity == null) {
            ALog.e(TAG, "startDevicePanel activity null");
            return false;
        }
        //显示浮窗
        FloatWindowHelper.getInstance(activity.getApplication()).start();
        // Devices with netType NET_BT are opened asynchronously: BreezeUtil.enable runs on the
        // pool, then the product-key route opens on the main thread, and true is returned before
        // either has run.
        if ("NET_BT".equalsIgnoreCase(device.netType)) {
            // 蓝牙设备
            ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    BreezeUtil.enable();
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            ALog.d(TAG, "breeze device start enter details page, iotId: " + iotId + "    pk: " + device.productKey);
                            Bundle bundle = new Bundle();
                            bundle.putString("iotId", iotId);
                            String routerUrl = "link://router/" + device.productKey;
                            startDevicePanel(routerUrl, bundle, iotId);
                        }
                    });
                }
            });
            return true;
        }
        //根据panelPageRouterUrl是否为空选择面板的打开方式
        if (TextUtils.isEmpty(device.panelPageRouterUrl)) {
            ALog.d(TAG, "device start enter details page, iotId: " + iotId + "    pk: " + device.productKey);
            Bundle bundle = new Bundle();
            bundle.putString("iotId", iotId);
            String routerUrl = "link://router/" + device.productKey;
            startDevicePanel(routerUrl, bundle, iotId);
        } else {
            ALog.e(TAG, "deviceData.getPageRouterUrl():" + device.panelPageRouterUrl + "      " + JSON.toJSONString(device));
            //将面板页面路由转成Uri
            Intent intent = new Intent("com.aliyun.iot.ilop.ipc.action.navigation",
                    Uri.parse("https://com.aliyun.iot.ilop/" + device.panelPageRouterUrl.toLowerCase()));
            intent.putExtra("iotId", iotId);
            if (TextUtils.isEmpty(device.nickName)) {
                intent.putExtra("iotTitle", device.productName);
            } else {
                intent.putExtra("iotTitle", device.nickName);
            }
            if (activity != null) {
                PackageManager packageManager = activity.getPackageManager();
                // The intent is started only when some activity resolves it; when none does,
                // nothing opens but the method still returns true.
                List<ResolveInfo> packageList = packageManager.queryIntentActivities(intent, 0);
                if (!packageList.isEmpty()) {
                    activity.startActivity(intent);
                }
            } else {
                ALog.e(TAG, "startDevicePanel activity null");
                return false;
            }
        }
        return true;

    }

    @Override
    public void detachView() {
        // Clearing the view in both helpers stops device events that arrive after detaching from
        // reaching the old view.
        super.detachView();
        mDeviceStatusAndProChangeNotifier.setDeviceView(null);
        mMyDeviceEventMgr.setMyDeviceView(null);
    }

    @Override
    public void attachView(IMyDeviceView deviceView) {
        // Runs after super.attachView, so the helpers receive mPresenterView as set by the base
        // class for this view.
        super.attachView(deviceView);
        //重新设置数据
        mDeviceStatusAndProChangeNotifier.setDeviceView(mPresenterView);
        mMyDeviceEventMgr.setMyDeviceView(mPresenterView);
    }

    @Override
    public void uninitPresenter() {
        super.uninitPresenter();
        // Removes this presenter from the default EventBus when the presenter is torn down.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewShow() {
        super.onViewShow();
        // Scanning follows visibility, starting here and stopping in onViewHide, and is given the
        // activity even if it has already been collected.
        mDeviceFindBusiness.startOtherDeviceScan(mActivityRef.get());
    }

    @Override
    public void onViewHide() {
        super.onViewHide();
        mDeviceFindBusiness.stopScan(mActivityRef.get());
    }

    /**
     * 调用物模型开始设备面板页面
     *
     * @param routeUrl
     */
    private void startDevicePanel(final String routeUrl, final Bundle bundle, final String iotId) {
        // UPDATE_OPTION_ALL requests a full shadow refresh; its result is only logged, and the
        // panel is opened right after without waiting for it.
        UpdateParam updateParam = new UpdateParam();
        updateParam.updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL;
        // 刷新设备影子
        DeviceShadowMgr.getInstance().refreshDeviceShadow(iotId, updateParam, new IProcessListener() {
            @Override
            public void onSuccess(Object o) {
                ALog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow Object: " + GsonUtils.toJson(o));
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                ALog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow ErrorInfo: " + GsonUtils.toJson(errorInfo));

            }
        });

        // Opens the device panel with the route, bundle and iotId under the fixed request code and
        // tag shown here.
        PluginUnitUtils.OpenDevicePanel(mActivityRef.get(), iotId,
                routeUrl, 1005,
                bundle, "device-panel-custom");
        // On the pool, a PanelDevice is found or created, then its properties are cached; one
        // created here gets no event subscription, unlike those made in subAllDeviceEvent.
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                PanelDevice panelDevice = mMyDeviceModel.getPanelDevice(iotId);
                if (panelDevice == null) {
                    panelDevice = new PanelDevice(iotId);
                    mMyDeviceModel.setPanelDevice(iotId, panelDevice);
                }
                // An initialised device caches properties at once; otherwise init runs with the
                // application context and caching follows in its completion whatever the outcome,
                // and both paths only log the result.
                if (panelDevice.isInit()) {
                    panelDevice.cacheProperties(new IPanelCallback() {

                        @Override
                        public void onComplete(boolean b, Object result) {
                            if (null != result) {
                                ALog.d(TAG, "--耗时操作检查--boolean：" + b + "--对象--" + JSON.toJSONString(result));
                            }
                        }
                    }, null);
                } else {
                    final PanelDevice finalPanelDevice = panelDevice;
                    panelDevice.init(AApplication.getInstance().getApplicationContext(), new IPanelCallback() {
                        @Override
                        public void onComplete(boolean b, Object result) {

                            finalPanelDevice.cacheProperties(new IPanelCallback() {
                                @Override
                                public void onComplete(boolean b, Object result) {
                                    if (null != result) {
                                        ALog.d(TAG, "--耗时操作检查--boolean：" + b + "--对象--" + JSON.toJSONString(result));
                                    }
                                }
                            }, null);

                        }
                    });
                }

            }
        });
    }


}
