/*
 * Loads the user's bound devices a page at a time, queries one device's boolean component
 * properties, and uploads the chosen widget device list, each as an HTTPS call through the IoT API
 * client. Each public method updates view indicators on the calling thread, then submits the
 * network work to the default thread pool. Response callbacks build their result and post it to
 * the main thread handler, where every notify helper checks the weak view reference first.
 * Property results are written to PropertyResponseCache and removed on failure, while a successful
 * upload empties the whole cache. Property queries go through RequestHelper, whose boolean answer
 * decides whether the view is told an update is running.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.activity;

import android.util.Log;

import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetDevice;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.ComponentProductDTO;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.JSONConverter;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.PropertyBean;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.PropertyQueryDTO;
import com.aliyun.iot.ilop.page.mine.appwidget.rest.PropertyResponseCache;
import com.aliyun.iot.ilop.page.mine.appwidget.rest.RequestHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceWidgetPresenter implements DeviceWidgetContract.Presenter {

    public static final String TAG = "DeviceWidgetPresenter";

    /**
     * Created once from the factory in the constructor and used for the binding and upload calls;
     * property queries are sent through helper instead.
     */
    public final IoTAPIClient ioTAPIClient;
    public final IoTAPIClientFactory ioTAPIClientFactory;
    /**
     * Weak, so the presenter does not keep a destroyed view alive; every notification re-reads it
     * because onCleared or garbage collection can null it between calls.
     */
    public final WeakReference<DeviceWidgetContract.View> viewRef;
    public final RequestHelper helper;

    public DeviceWidgetPresenter(DeviceWidgetContract.View view) {
        ioTAPIClientFactory = new IoTAPIClientFactory();
        ioTAPIClient = ioTAPIClientFactory.getClient();
        helper = new RequestHelper();
        viewRef = new WeakReference<>(view);
    }

    @VisibleForTesting
    @WorkerThread
    private void queryBindingProduct(Map<String, Object> params) {
        // Its params come from loadData: offset, limit and dataType.
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setApiVersion("1.0.0")
                .setPath("/iotx/ilop/queryBindingProduct")
                .setParams(params)
                .setScheme(Scheme.HTTPS)
                .setAuthType("iotAuth")
                .build();

        ioTAPIClient.send(ioTRequest, new IoTCallback() {
            // A null exception yields an empty message rather than a null pointer error.
            private void notifyQueryError(Exception e) {
                if (viewRef.get() != null) {
                    String msg = e != null ? e.getLocalizedMessage() : "";
                    viewRef.get().showLoadingError(msg);
                }
            }

            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.e(TAG, "queryBindingProduct()", e);
                // View calls are posted to the main thread handler rather than made directly from
                // the client's callback.
                ThreadPool.MainThreadHandler.getInstance().post(() -> notifyQueryError(e));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Any non-200 code is shown as a loading error; a null response skips this check
                // and is treated as an empty page.
                if (ioTResponse != null && 200 != ioTResponse.getCode()) {
                    ThreadPool.MainThreadHandler.getInstance().post(() -> notifyQueryResponseError(ioTResponse));
                    return;
                }
                // With no data, an empty list still reaches showData, so the view always gets a
                // result for the page.
                List<AppWidgetDevice> deviceList = new ArrayList<>();
                if (ioTResponse != null && ioTResponse.getData() != null) {
                    deviceList.addAll(JSONConverter.getDeviceList(ioTResponse.getData().toString()));
                }

                ThreadPool.MainThreadHandler.getInstance().post(() -> notifyDevicesLoaded(deviceList));
            }

            private void notifyQueryResponseError(IoTResponse ioTResponse) {
                if (viewRef.get() != null) {
                    viewRef.get().showLoadingError(ioTResponse.getLocalizedMsg());
                }
            }

            private void notifyDevicesLoaded(List<AppWidgetDevice> deviceList) {
                if (viewRef.get() != null) {
                    viewRef.get().showData(deviceList);
                }
            }
        });
    }

    /**
     * The DTO is serialized and parsed back so the params map holds a plain fastjson JSONObject
     * instead of the bean, alongside the productKey and iotId strings.
     */
    private IoTRequest queryComponentProperty(String productKey, String iotId) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("productKey", productKey);
        params.put("iotId", iotId);

        PropertyQueryDTO query = new PropertyQueryDTO();
        query.setDataType("BOOL");
        params.put("query", JSON.parseObject(JSON.toJSONString(query)));

        return new IoTRequestBuilder()
                .setApiVersion("1.0.3")
                .setPath("/iotx/ilop/queryComponentProperty")
                .setParams(params)
                .setScheme(Scheme.HTTPS)
                .setAuthType("iotAuth")
                .build();
    }

    /**
     * Closes over productKey and iotId so the cache entry and the view callback use the same pair
     * the request was built for.
     */
    private IoTCallback getDevicePropertyCallback(String productKey, String iotId) {
        return new IoTCallback() {
            private void notifyPropertyError(Exception e) {
                if (viewRef.get() != null) {
                    String msg = e != null ? e.getLocalizedMessage() : "";
                    viewRef.get().propertiesUpdateError(msg);
                }
            }

            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.e(TAG, "getDeviceProperty()", e);
                // Drops the cached entry for this device pair so a failed query does not leave an
                // older result in place.
                PropertyResponseCache.getsInstance().remove(productKey, iotId);
                ThreadPool.MainThreadHandler.getInstance().post(() -> notifyPropertyError(e));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (200 == ioTResponse.getCode()) {
                    ArrayList<PropertyBean> deviceProperty = new ArrayList<>();
                    if (ioTResponse.getData() != null) {
                        deviceProperty.addAll(JSONConverter.getPropertyBeans(ioTResponse.getData().toString(), null));
                    }
                    // The cache is written on the callback thread before the view is notified, so
                    // the cache already holds the entry when the view receives the update.
                    PropertyResponseCache
                            .getsInstance()
                            .put(productKey, iotId, deviceProperty);

                    ThreadPool.MainThreadHandler.getInstance().post(() -> notifyPropertiesUpdated(productKey, iotId, deviceProperty));
                } else {
                    ThreadPool.MainThreadHandler.getInstance().post(() -> notifyPropertyResponseError(ioTResponse));
                }
            }

            private void notifyPropertiesUpdated(String productKey, String iotId, ArrayList<PropertyBean> deviceProperty) {
                if (viewRef.get() != null) {
                    viewRef.get().propertiesUpdated(productKey, iotId, deviceProperty);
                }
            }

            private void notifyPropertyResponseError(IoTResponse ioTResponse) {
                if (viewRef.get() != null) {
                    viewRef.get().propertiesUpdateError(ioTResponse.getLocalizedMsg());
                }
            }
        };
    }

    private void runComponentPropertyQuery(String productKey, String iotId) {
        // The request and callback are built on every call, even when the helper declines to run
        // them.
        boolean running = helper.runIfNotRunning(queryComponentProperty(productKey, iotId), getDevicePropertyCallback(productKey, iotId));

        // Posted whether or not the query started; notifyPropertiesUpdating ignores false.
        ThreadPool.MainThreadHandler.getInstance().post(() -> notifyPropertiesUpdating(running));
    }

    /**
     * @param running true 正在执行、false 不需要执行或无法执行
     */
    private void notifyPropertiesUpdating(boolean running) {
        // Only a started query switches the indicator on; when the helper declines, the view is
        // left untouched.
        if (running && viewRef.get() != null) {
            viewRef.get().propertiesUpdating(true);
        }
    }

    private void runQueryBindingProduct(Map<String, Object> params) {
        queryBindingProduct(params);
    }

    @VisibleForTesting
    @WorkerThread
    private void updateComponentProperty(List<AppWidgetDevice> deviceList) {
        // One ComponentProductDTO is built per device in list order; an empty list sends an empty
        // array.
        Map<String, Object> params = new LinkedHashMap<>();
        List<ComponentProductDTO> componentProductList = new ArrayList<>();
        for (int i = 0; i < deviceList.size(); i++) {
            componentProductList.add(new ComponentProductDTO(deviceList.get(i)));
        }
        // Round-tripping through JSON turns the DTO list into a fastjson JSONArray for the params
        // map.
        Object array = JSON.parseArray(JSON.toJSONString(componentProductList));
        params.put("componentProductList", array);
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setApiVersion("1.0.0")
                .setPath("/iotx/ilop/updateComponentProduct")
                .setParams(params)
                .setScheme(Scheme.HTTPS)
                .setAuthType("iotAuth")
                .build();

        ioTAPIClient.send(ioTRequest, new IoTCallback() {
            private void notifyUpdateError(Exception e) {
                if (viewRef.get() != null) {
                    String msg = e != null ? e.getLocalizedMessage() : "";
                    viewRef.get().devicesUploadError(msg);
                }
            }

            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.e(TAG, "updateComponentProperty()", e);
                ThreadPool.MainThreadHandler.getInstance().post(() -> notifyUpdateError(e));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // On success the entire property cache is emptied, not just the entries for the
                // uploaded devices.
                if (ioTResponse.getCode() == 200) {
                    PropertyResponseCache
                            .getsInstance()
                            .clear();

                    ThreadPool.MainThreadHandler.getInstance().post(() -> notifyUpdateSucceeded());
                } else {
                    ThreadPool.MainThreadHandler.getInstance().post(() -> notifyUpdateResponseError(ioTResponse));
                }
            }

            private void notifyUpdateSucceeded() {
                if (viewRef.get() != null) {
                    viewRef.get().devicesUploaded();
                }
            }

            private void notifyUpdateResponseError(IoTResponse ioTResponse) {
                if (viewRef.get() != null) {
                    viewRef.get().devicesUploadError(ioTResponse.getLocalizedMsg());
                }
            }
        });
    }

    private void runUpdateComponentProperty(List<AppWidgetDevice> deviceList) {
        updateComponentProperty(deviceList);
    }


    @Override
    public void getProperty(String productKey, String iotId) {
        // Both the request and the helper call run on the pool; only the indicator update returns
        // to the main thread.
        ThreadPool.DefaultThreadPool.getInstance().submit(() -> runComponentPropertyQuery(productKey, iotId));
    }

    @Override
    public void loadData(int page, int pageItemsLimit) {
        if (viewRef.get() != null
                && 1 == page) {
            viewRef.get().setLoadingIndicator(true);
        }

        Map<String, Object> params = new LinkedHashMap<>();
        // For example page 1 with limit 20 gives offset 0, and page 3 gives offset 40.
        params.put("offset", (page - 1) * pageItemsLimit);
        params.put("limit", pageItemsLimit);
        // Restricts the listed products to those with BOOL properties, matching the data type used
        // by the property query.
        params.put("dataType", "BOOL");
        ThreadPool.DefaultThreadPool.getInstance().submit(() -> runQueryBindingProduct(params));
    }

    @Override
    public void onCleared() {
        // After clearing, callbacks still in flight find no view and skip their notifications.
        viewRef.clear();
    }

    @Override
    public void uploadDeviceWidgets(List<AppWidgetDevice> deviceList) {
        if (viewRef.get() != null) {
            viewRef.get().setDeviceUploadingIndicator(true);
        }

        // The list is not copied, so changes the caller makes before the pool task runs change
        // what is uploaded.
        ThreadPool.DefaultThreadPool.getInstance().submit(() -> runUpdateComponentProperty(deviceList));
    }
}
