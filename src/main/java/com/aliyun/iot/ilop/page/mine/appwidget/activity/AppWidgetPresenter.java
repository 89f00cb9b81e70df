/*
 * Loads the device and scene widget lists from the IoT API for the widget screen. Each load method
 * turns on the view's loading state for page 1, then submits work to a background pool, where a
 * request is built and sent. The callbacks turn response data into bean lists and post every
 * outcome back to the main thread. Views are held weakly and checked at delivery time, so results
 * arriving after onCleared are dropped.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.activity;

import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetDevice;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetScene;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.JSONConverter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppWidgetPresenter implements AppWidgetContract.Presenter {
    public static final String TAG = "AppWidgetEntryPresenter";

    /**
     * Weak references keep the presenter from holding the activity alive while requests are in
     * flight.
     */
    public final WeakReference<AppWidgetContract.SceneWidgetCollectionUsecase> sceneCollectionRef;
    public final WeakReference<AppWidgetContract.DeviceWidgetCollectionUsecase> deviceCollectionRef;
    /**
     * One client is created in the constructor and shared by both requests.
     */
    public final IoTAPIClientFactory ioTAPIClientFactory;
    public final IoTAPIClient ioTAPIClient;

    public AppWidgetPresenter(AppWidgetContract.SceneWidgetCollectionUsecase sceneWidgetCollectionUsecase, AppWidgetContract.DeviceWidgetCollectionUsecase deviceWidgetCollectionUsecase) {
        ioTAPIClientFactory = new IoTAPIClientFactory();
        ioTAPIClient = ioTAPIClientFactory.getClient();
        sceneCollectionRef = new WeakReference<>(sceneWidgetCollectionUsecase);
        deviceCollectionRef = new WeakReference<>(deviceWidgetCollectionUsecase);
    }

    /**
     * Runs on the pool thread submitted by loadDeviceWidgets and simply forwards the parameter
     * map.
     */
    private void submitComponentProductQuery(Map params) {
        queryComponentProduct(params);
    }

    /**
     * Sends an HTTPS request using the iotAuth auth type and API version 1.0.0. Each outcome is
     * posted to the main handler, because the view callbacks touch UI.
     */
    @VisibleForTesting
    @WorkerThread
    private void queryComponentProduct(Map<String, Object> params) {
        IoTRequestBuilder builder = new IoTRequestBuilder();
        builder.setApiVersion("1.0.0");
        builder.setPath("/iotx/ilop/queryComponentProduct");
        builder.setParams(params);
        builder.setScheme(Scheme.HTTPS);
        builder.setAuthType("iotAuth");
        IoTRequest request = builder.build();

        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(final IoTRequest ioTRequest, final Exception e) {
                ThreadPool.MainThreadHandler.getInstance().post(() -> showFailure(e));
            }

            @Override
            public void onResponse(IoTRequest request, final IoTResponse response) {
                // Any code other than 200 counts as a failure, and the response's localized
                // message is passed to the view.
                if (200 != response.getCode()) {
                    ThreadPool.MainThreadHandler.getInstance().post(() -> showErrorResponse(response));
                    return;
                }

                // The list is created before the null check, so the view always receives a
                // non-null, possibly empty list.
                final ArrayList<AppWidgetDevice> data = new ArrayList<>();
                if (response.getData() != null) {
                    data.addAll(JSONConverter.getAppWidgetDevice(response.getData().toString()));
                }

                ThreadPool.MainThreadHandler.getInstance().post(() -> showDevices(data));
            }

            // A null exception yields a null message rather than an error.
            private void showFailure(Exception e) {
                if (deviceCollectionRef.get() != null) {
                    String msg = e != null ? e.getLocalizedMessage() : null;
                    deviceCollectionRef.get().showDeviceWidgetsLoadingResult(msg);
                }
            }

            private void showErrorResponse(IoTResponse response) {
                if (deviceCollectionRef.get() != null) {
                    deviceCollectionRef.get().showDeviceWidgetsLoadingResult(response.getLocalizedMsg());
                }
            }

            private void showDevices(ArrayList<AppWidgetDevice> data) {
                if (deviceCollectionRef.get() != null) {
                    deviceCollectionRef.get().showDeviceWidgets(data);
                }
            }
        });
    }

    /**
     * Scene counterpart of queryComponentProduct: same scheme, auth type and version, with results
     * going to the scene view.
     */
    @WorkerThread
    @VisibleForTesting
    private void requestLivingWidgetList(Map<String,Object> params) {
        IoTRequestBuilder builder = new IoTRequestBuilder();
        builder.setApiVersion("1.0.0");
        builder.setPath("/living/appwidget/list");
        builder.setScheme(Scheme.HTTPS);
        builder.setAuthType("iotAuth");
        IoTRequest request = builder.build();

        ioTAPIClient.send(request, new IoTCallback(){
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {
                // The failure is logged on the callback thread before being posted to the main
                // thread.
                ILog.e(TAG, "requestLivingWidgetList()", e);
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (sceneCollectionRef.get() != null) {
                            String msg = e != null ? e.getLocalizedMessage() : null;
                            sceneCollectionRef.get().showSceneWidgetsLoadingResult(msg);
                        }
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, final IoTResponse response) {
                if (200 != response.getCode()) {
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (sceneCollectionRef.get() != null) {
                                sceneCollectionRef.get().showSceneWidgetsLoadingResult(response.getLocalizedMsg());
                            }
                        }
                    });
                    return;
                }

                // As with devices, missing data yields an empty list rather than null.
                final ArrayList<AppWidgetScene> data = new ArrayList<>();
                if (response.getData() != null) {
                    data.addAll(JSONConverter.getAppWidgetScene(response.getData().toString()));
                }

                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (sceneCollectionRef.get() != null) {
                            sceneCollectionRef.get().showSceneWidgets(data);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only page 1 shows the loading state, and only if the view is still referenced. The request
     * itself always runs on the default pool.
     */
    @Override
    public void loadDeviceWidgets(int pageNo, int pageSize) {
        if (deviceCollectionRef.get() != null && pageNo == 1) {
            deviceCollectionRef.get().loadingDeviceWidgets(true);
        }

        // Sent as an empty map.
        final Map params = new LinkedHashMap();

        ThreadPool.DefaultThreadPool.getInstance().submit(() -> submitComponentProductQuery(params));
    }

    /**
     * Scene counterpart of loadDeviceWidgets, with the same page-1 rule for the loading state.
     */
    @Override
    public void loadSceneWidgets(final int pageNo, final int pageSize) {
        if (sceneCollectionRef.get() != null && pageNo == 1) {
            sceneCollectionRef.get().loadingSceneWidgets(true);
        }

        final Map params = new LinkedHashMap();

        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                requestLivingWidgetList(params);
            }
        });
    }

    /**
     * Dropping both references makes every later post skip its view call; the network requests
     * themselves keep running.
     */
    @Override
    public void onCleared() {
        sceneCollectionRef.clear();
        deviceCollectionRef.clear();
    }

}
