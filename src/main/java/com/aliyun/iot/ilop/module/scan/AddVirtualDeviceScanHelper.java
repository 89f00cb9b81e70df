package com.aliyun.iot.ilop.module.scan;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.page.rn.router.RouterManager;
import com.aliyun.iot.aep.component.bundlemanager.BundleManager;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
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

/**
 * A scanned code with experience_pk: creates a virtual device of that product in the user's selected
 * home, then opens its panel. The view and activity are held weakly; UI updates are skipped once
 * they are gone.
 */
public class AddVirtualDeviceScanHelper<T extends DeviceBaseView> {
    public static final String TAG = "provision-AddVirtualDeviceScanHelper";
    public static final String PATH = "/living/virtual/device/experience/create";
    /**
     * Held weakly, so a pending request does not keep the page from being collected.
     */
    public WeakReference<T> view;
    public WeakReference<Activity> activity;
    /** Whether the product's cached panel may be used; otherwise it is dropped and loaded again. */
    public boolean needCache;

    public AddVirtualDeviceScanHelper(WeakReference<T> view, WeakReference<Activity> activity, String experienceProductKey, String locale) {
        // The short constructor passes needCache false, so the product's cached panel is dropped
        // before opening.
        this(view, activity, experienceProductKey, locale, false);
    }

    public AddVirtualDeviceScanHelper(WeakReference<T> view, WeakReference<Activity> activity, String experienceProductKey,
                                      String locale, boolean needCache) {
        this.view = view;
        this.activity = activity;
        this.needCache = needCache;
        // Fields are set first because the request is sent right here; there is no separate start
        // call.
        addVirtualDevice(experienceProductKey, locale);
    }

    private T view() {
        // Returns null both for a missing reference and for a collected view; each UI step calls
        // it again since the view may go between calls.
        return view == null ? null : view.get();
    }

    private void addVirtualDevice(final String productKey, String locale) {
        if (!NetworkUtils.isNetworkConnected()) {
            // The toast is posted to the main thread, so it works whichever thread built the
            // helper.
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (view() != null) {
                        view().showToast(AApplication.getInstance().getResources().getString(R.string.component_network_exception));
                    }
                }
            });
            return;
        }
        if (view() != null) {
            view().showLoading();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("productKey", productKey);
        params.put("homeId", UserHomeCachHelper.userSelectHomeId());
        params.put("locale", locale);
        IoTRequest request = new IoTRequestBuilder()
                .setApiVersion("1.0.0")
                .setScheme(Scheme.HTTPS)
                .setPath(PATH)
                .setParams(params)
                .setAuthType("iotAuth")
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {
                // The failure is logged before the toast, which shows the exception's message.
                ILog.e(TAG, "onFailure", e);
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (view() != null) {
                            view().hideLoading();
                            view().showToast(e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, final IoTResponse response) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Loading is hidden before the code is checked, so it goes away on both
                        // good and bad answers.
                        if (view() != null) {
                            view().hideLoading();
                        }
                        // A 200 with null data also counts as a failure and shows the localized
                        // message.
                        if (response.getCode() != 200 || response.getData() == null) {
                            ILog.e(TAG, "code:" + response.getCode() + " message:" + response.getMessage());
                            if (view() != null) {
                                view().showToast(response.getLocalizedMsg());
                            }
                            return;
                        }
                        ScanAuthDeviceData device = JSON.parseObject(response.getData().toString(), ScanAuthDeviceData.class);
                        // The product key from the answer wins; the requested key fills in only
                        // when the answer has none.
                        if (device.productKey == null) {
                            device.productKey = productKey;
                        }
                        RefreshMyDeviceEvent event = new RefreshMyDeviceEvent();
                        event.iotID = device.iotId;
                        // Posted sticky, so a device list that registers for events later still
                        // receives it.
                        EventBus.getDefault().postSticky(event);
                        openPanel(device);
                    }
                });
            }
        });
    }

    private void openPanel(ScanAuthDeviceData device) {
        String url = "link://router/" + device.productKey;
        Bundle data = new Bundle();
        data.putString("iotId", device.iotId);
        // Without cache, the cached route's plugin is removed, the route entry is deleted, and
        // forceRefresh true is put in the bundle.
        if (!needCache) {
            RouterManager.RouterData routerData = RouterManager.getInstance().getRouter(url);
            if (routerData != null && routerData.pluginUrl != null) {
                BundleManager.getInstance().removePlugin(routerData.pluginUrl);
            }
            RouterManager.getInstance().delete(url);
            data.putBoolean("forceRefresh", true);
        }
        // The panel opens only while the activity is still alive, with request code 1005.
        if (activity != null && activity.get() != null) {
            PluginUnitUtils.OpenDevicePanel(activity.get(), device.iotId, url, 1005, data, "device-panel-custom");
        }
        // "finish_activity" is posted even when the panel could not be opened.
        EventBus.getDefault().post("finish_activity");
    }
}
