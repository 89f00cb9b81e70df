/*
 * Binds a scanned, token-authorized device to the user's selected home with an IoT API request,
 * then opens its device panel. Creating the helper starts the request at once: it shows loading,
 * then sends productKey, deviceName, homeId, token and the inside token and client id to the bind
 * path. Every outcome is handled in a runnable posted to the main-thread handler. On success it
 * reads the returned iotId, posts a sticky refresh event, clears the cached router entry and
 * plugin for the product, opens the panel, and refreshes and caches the device's state. One second
 * later it posts a finish_activity event.
 */
package com.aliyun.iot.ilop.module.scan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.page.rn.router.RouterManager;
import com.aliyun.iot.aep.component.bundlemanager.BundleManager;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.event.RefreshMyDeviceEvent;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.module.base.DeviceBaseView;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.utils.NetworkUtils;
import com.aliyun.iot.utils.PluginUnitUtils;
import com.aliyun.iot.utils.UserHomeCachHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AddAuthDeviceScanHelper<T extends DeviceBaseView> {
    public static final String TAG = "provision-AddVirtualDeviceScanHelper";
    /**
     * Held weakly so the helper does not keep the screen alive while the request runs. Every use
     * checks both the reference and its referent for null.
     */
    public WeakReference<T> view;
    public WeakReference<Activity> activity;
    /**
     * Field initializers run before the constructor body, so these values are set when the
     * constructor sends the request. Changing them afterwards affects only later buildRequest
     * calls.
     */
    public String url = "/awss/token/user/bind";
    public String version = "1.0.9";

    public AddAuthDeviceScanHelper(WeakReference<T> view, WeakReference<Activity> activity,String productKey,String deviceName,String token,String insideToken,String insideClientId) {
        this.view = view;
        this.activity = activity;
        // The request is sent during construction and reads this.view at once, so both references
        // are assigned first.
        addAuthDevice(productKey, deviceName, token,insideToken,insideClientId);
    }

    private void addAuthDevice(final String productKey, final String deviceName, String token,String insideToken,String insideClientId) {
        // With no connection no request is sent; the else branch only hides loading and shows the
        // network-exception string.
        if (NetworkUtils.isNetworkConnected()) {
            if (null != this.view && null != this.view.get()) {
                this.view.get().showLoading();
            }
            Map param = new HashMap();// 请求参数
            param.put("productKey", productKey);
            param.put("deviceName", deviceName);
            // homeId comes from the cached home selection, so the request carries whichever home
            // is selected at this moment.
            param.put("homeId", UserHomeCachHelper.userSelectHomeId());
            param.put("token", token);

            Map<String, Object> extraParams = new HashMap<>();
            extraParams.put("insideToken", insideToken);
            extraParams.put("insideClientId", insideClientId);

            // The inside token and client id travel nested under extraParams, not as top-level
            // fields.
            param.put("extraParams", extraParams);
            // 生成 IoTRequest
            IoTRequest request = buildRequest(param,
                    this.url
            );
            // 处理 IoTRequest
            new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest ioTRequest, Exception e) {
                    // 请求失败
                    ILog.e(TAG, "onFail " + this, e);
                    //主线程执行
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != AddAuthDeviceScanHelper.this.view && null != AddAuthDeviceScanHelper.this.view.get()) {
                                AddAuthDeviceScanHelper.this.view.get().hideLoading();
                                AddAuthDeviceScanHelper.this.view.get().showToast(e.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                    // 请求成功
                    if (200 != ioTResponse.getCode()) {
                        // 网络请求返回错误
                        ILog.e(TAG, "code：" + ioTResponse.getCode() + "message：" + ioTResponse.getMessage() + "LocalizedMsg：" + ioTResponse.getLocalizedMsg());
                        //主线程执行
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != AddAuthDeviceScanHelper.this.view && null != AddAuthDeviceScanHelper.this.view.get()) {
                                    AddAuthDeviceScanHelper.this.view.get().hideLoading();
                                    AddAuthDeviceScanHelper.this.view.get().showToast(ioTResponse.getLocalizedMsg());
                                }
                            }
                        });

                    } else {
                        // 请求结果成功
                        //主线程执行
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {

                                if (null != AddAuthDeviceScanHelper.this.view && null != AddAuthDeviceScanHelper.this.view.get()) {
                                    AddAuthDeviceScanHelper.this.view.get().hideLoading();
                                }

                                // Parsing and navigation continue even when the view is already
                                // gone. productKey and deviceName are then overwritten with the
                                // values that were sent, so only iotId comes from the response.
                                ScanAuthDeviceData device = JSON.parseObject(ioTResponse.getData().toString(), ScanAuthDeviceData.class);
                                device.productKey = productKey;
                                device.deviceName = deviceName;
                                ALog.d(TAG, "device：" + JSON.toJSONString(device));

                                RefreshMyDeviceEvent event = new RefreshMyDeviceEvent();
                                event.iotID = device.iotId;
                                // Posted sticky, so a subscriber that registers later still
                                // receives the refresh for this iotId.
                                EventBus.getDefault().postSticky(event);

                                // 跳转设备面板，带上 iotId
                                Bundle data = new Bundle();
                                data.putString("iotId",device.iotId);
                                String url = "link://router/"+device.productKey;
                                RouterManager.RouterData urlrouterDataa = RouterManager.getInstance().getRouter(url);
                                if(urlrouterDataa != null && urlrouterDataa.pluginUrl != null){
                                    // The plugin for this key and the router entry itself are
                                    // removed before navigation, so a later lookup of this key
                                    // does not find the old entry. The bundle also carries
                                    // forceRefresh.
                                    BundleManager.getInstance().removePlugin(urlrouterDataa.pluginUrl);
                                }
                                RouterManager.getInstance().delete(url);
                                data.putBoolean("forceRefresh",true);
                                gotoDevicePanel(url,data,device.iotId);
                                // Runs after navigation has started, so finish_activity follows
                                // the panel request by one second.
                                sendPostMessage();
                            }
                        });
                    }
                }
            });
        } else {
            //主线程执行
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (null != AddAuthDeviceScanHelper.this.view && null != AddAuthDeviceScanHelper.this.view.get()) {
                        AddAuthDeviceScanHelper.this.view.get().hideLoading();
                        AddAuthDeviceScanHelper.this.view.get().showToast(AApplication.getInstance().getResources().getString(R.string.component_network_exception));
                    }
                }
            });
        }
    }

    private void gotoDevicePanel(String url,Bundle bundle,String iotId) {
        UpdateParam updateParam = new UpdateParam();
        updateParam.updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL_TYPE_EXCEPT_WIFISTATUS;
        // The shadow refresh, the panel launch and the property caching below start independently,
        // and none waits for another. Refresh results are only logged.
        DeviceShadowMgr.getInstance().refreshDeviceShadow(iotId, updateParam, new IProcessListener() {
            @Override
            public void onFail(ErrorInfo errorInfo) {
                ILog.d(TAG,"DeviceShadowMgr.getInstance().refreshDeviceShadow ErrorInfo: "+ GsonUtils.toJson(errorInfo));
            }

            @Override
            public void onSuccess(Object object) {
                ILog.d(TAG,"DeviceShadowMgr.getInstance().refreshDeviceShadow Object: "+GsonUtils.toJson(object));
            }
        });

        if(null != activity && null != activity.get()){
            // 1005 and "device-panel-custom" are passed through unchanged. If the activity has
            // been collected the panel is not opened, but the other two steps still run.
            PluginUnitUtils.OpenDevicePanel(activity.get(),
                    iotId,
                    url,
                    1005,
                    bundle,
                    "device-panel-custom");
        }

        // PanelDevice creation and cacheProperties run on the default pool, off the calling
        // thread, with LOCAL_CHANNEL_FIRST as the channel strategy. The completion result is
        // ignored.
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                PanelDevice device; //构造 panelDevice 对象
                device = new PanelDevice(iotId);
                PanelMethodExtraData extraData = new PanelMethodExtraData(TmpEnum.ChannelStrategy.LOCAL_CHANNEL_FIRST);
                device.cacheProperties(new IPanelCallback() {
                    @Override
                    public void onComplete(boolean isSuccess, Object data) {

                    }
                }, extraData);
            }
        });
    }

    private void sendPostMessage() {
        // new Handler() binds to the calling thread's Looper, which here is the thread running the
        // success runnable posted through ThreadPool.MainThreadHandler.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted as a plain String, so it reaches subscribers whose event type is String.
                EventBus.getDefault().post("finish_activity");
            }
        }, 1000);
    }

    /**
     * Example: for "/awss/token/user/bind" this builds an HTTPS request with API version "1.0.9",
     * auth type iotAuth and the given params map.
     */
    public IoTRequest buildRequest(Map params, String path) {
        IoTRequestBuilder builder = new IoTRequestBuilder();
        builder.setApiVersion(version);
        builder.setScheme(Scheme.HTTPS);
        builder.setPath(path);
        builder.setParams(params);
        builder.setAuthType("iotAuth");
        return builder.build();
    }
}
