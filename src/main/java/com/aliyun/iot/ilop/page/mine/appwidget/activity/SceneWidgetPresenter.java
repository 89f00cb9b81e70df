/*
 * Fetches the current home's scene list for the scene widget picker, keeps the scenes marked
 * valid, drops those already on the desktop and hands the rest to the view. It also uploads a
 * chosen list of scene ids to the living appwidget API. Every result is posted to the main-thread
 * handler before it reaches the view. The view is held only weakly and each posted callback checks
 * it, so results arriving after onCleared are dropped. An upload runs in two steps:
 * uploadSceneWidgets turns on the indicator on the caller's thread, then livingWidgetSaving sends
 * the request from the default thread pool.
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
import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.data.callback.IIntelligenceCallback;
import com.aliyun.iot.data.source.IntelligenceRepository;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetScene;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.JSONConverter;
import com.aliyun.iot.utils.UserHomeCachHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SceneWidgetPresenter implements SceneWidgetContract.Presenter {
    public static final String TAG = "SceneWidgetPresenter";

    /**
     * Weak so a pending request does not keep the view alive; it is read anew in each callback
     * because it can be cleared at any time.
     */
    public final WeakReference<SceneWidgetContract.View> viewRef;

    /**
     * One API client per presenter, built when the presenter is created and reused for every
     * upload.
     */
    public final IoTAPIClientFactory ioTAPIClientFactory = new IoTAPIClientFactory();
    public final IoTAPIClient ioTAPIClient = ioTAPIClientFactory.getClient();

    public SceneWidgetPresenter(SceneWidgetContract.View view) {
        viewRef = new WeakReference<>(view);
    }

    /**
     * Builds the request from the snapshot's scene ids in list order and sends it over HTTPS with
     * iotAuth; for example, scenes with ids a and b give sceneIds [a, b].
     */
    @WorkerThread
    @VisibleForTesting
    private void livingWidgetSaving(final List<AppWidgetScene> snapshot) {
        final Map<String, Object> params = new LinkedHashMap<>();
        final List<String> sceneIds = new ArrayList<>();
        for (int i = 0; i < snapshot.size(); i++) {
            sceneIds.add(snapshot.get(i).id);
        }

        params.put("sceneIds", sceneIds);
        IoTRequest request = new IoTRequestBuilder()
                .setApiVersion("1.0.0")
                .setPath("/living/appwidget/create")
                .setParams(params)
                .setScheme(Scheme.HTTPS)
                .setAuthType("iotAuth")
                .build();
        // Both failure and response are posted to the main-thread handler before the view is
        // touched.
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.e(TAG, "livingWidgetSaving()", e);
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewRef.get() != null) {
                            // A null exception leaves the message empty instead of calling into
                            // it.
                            String msg = "";
                            if (e != null) {
                                msg = e.getLocalizedMessage();
                            }
                            viewRef.get().scenesUploadError(msg);
                        }
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Reported as uploaded only for code 200; any other code is shown as an upload
                // error with the response's localized message.
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewRef.get() != null) {
                            if (ioTResponse != null && ioTResponse.getCode() == 200) {
                                viewRef.get().scenesUploaded();
                            } else {
                                String msg = ioTResponse == null ? "" : ioTResponse.getLocalizedMsg();
                                viewRef.get().scenesUploadError(msg == null ? "" : msg);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 加载桌面第一页面数据(场景)
     *
     * @param netLoadPage        服务端需要加载的页面
     * @param netLoadPageSize    服务端加载的数据页面数量
     * @param currentShowScenes 用来过滤已经添加在桌面的场景
     */
    @Override
    public void loadData(int netLoadPage, int netLoadPageSize, final List<AppWidgetScene> currentShowScenes) {
        Log.d(TAG, "loadData: ");
        // Asks the repository for page netLoadPage of size netLoadPageSize in the home the user
        // last selected; the reply comes back through the callback below and is posted to the main
        // thread before it reaches the view.
        IntelligenceRepository.getInstance().getSceneList(netLoadPage, netLoadPageSize, "0", UserHomeCachHelper.userSelectHomeId(), new HashMap<String, Object>(), new IIntelligenceCallback() {
            @Override
            public void onFail(final Exception e) {
                Log.d(TAG, "onFail: ");
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewRef.get() != null) {
                            viewRef.get().showLoadingError(e != null ? e.getLocalizedMessage() : "");
                        }
                    }
                });
            }

            @Override
            public void onSuccess(ResponseModel model) {
                Log.d(TAG, "onSuccess: ");
                // Only code 200 counts as success; a null model or any other code goes to
                // showModelError, which shows the model's localized message, or an empty one when
                // the model is null.
                if (model != null && 200 == model.code) {
                    final List<AppWidgetScene> data = new ArrayList<>();
                    if (model.data != null) {
                        // The raw data is turned back into text with toString and parsed into
                        // scenes; only entries with valid set are copied into data.
                        List<AppWidgetScene> list = JSONConverter.getSceneList(model.data.toString());
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).valid) {
                                Log.d(TAG, "过滤有效场景: " + JSON.toJSONString(list.get(i)));
                                data.add(list.get(i));
                            }
                        }
                    }
                    // With no valid scenes there is nothing to filter, so the empty list goes
                    // straight to the view.
                    if (data.isEmpty()) {
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (viewRef.get() != null) {
                                    viewRef.get().showData(data);
                                }
                            }
                        });
                    } else {
                        // Removes from data the scenes whose id matches one already on the
                        // desktop, so with valid scenes [s1, s2, s3] and s2 on the desktop the
                        // view gets [s1, s3]. currentShowScenes must be non-null here, and each
                        // data entry's id must be non-null because equals is called on it.
                        for (AppWidgetScene scene : currentShowScenes) {
                            for (int i = 0; i < data.size(); i++) {
                                if (data.get(i).id.equals(scene.id)) {
                                    Log.d(TAG, "过滤已添加场景: " + JSON.toJSONString(data.get(i)));
                                    data.remove(data.get(i));
                                }
                            }
                        }
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (viewRef.get() != null) {
                                    viewRef.get().showData(data);
                                }
                            }
                        });
                    }

                } else {
                    ThreadPool.MainThreadHandler.getInstance().post(() -> showModelError(model));
                }

            }

            private void showModelError(ResponseModel model) {
                if (viewRef.get() != null) {
                    viewRef.get().showLoadingError(model == null ? "" : model.localizedMsg);
                }
            }
        });
    }

    @Override
    public void onCleared() {
        if (viewRef.get() != null) {
            viewRef.clear();
        }
    }

    @Override
    public void uploadSceneWidgets(final List<AppWidgetScene> snapshot) {
        // 转圈开始。。。。
        if (viewRef.get() != null) viewRef.get().setSceneUploadingIndicator(true);
        // The indicator was switched on synchronously above; the request is then built and sent
        // from the default thread pool, as the worker-thread annotation on livingWidgetSaving
        // expects, and its outcome returns through the main-thread posts there.
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                livingWidgetSaving(snapshot);
            }
        });
    }
}
