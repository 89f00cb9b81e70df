/*
 * Fetches plugin details through the IoT API client and downloads plugin resource files over one
 * shared OkHttp client, either blocking or queued. One process-wide instance is reached through
 * getInstance. pendingCallbacks is keyed by url and shared by fetchPluginDetail and
 * downloadFileAsync. A key is put before a request is sent and removed when that request ends.
 * While a key is present, a repeat call for the same url string returns without doing anything.
 * downloadFile keeps no such record, so it can run concurrently for one url.
 */
package com.aliyun.iot.aep.component.bundlemanager;

import android.util.Log;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.bundlemanager.bean.BundleConfig;
import com.aliyun.iot.aep.component.bundlemanager.bean.PluginInfo;
import com.aliyun.iot.aep.component.bundlemanager.bean.Result;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTJsonCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.sdk.tools.Monitor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载器
 */
public class BundleDownloader {



    /**
     * Limits queued (enqueue) calls to five running at once. OkHttp's dispatcher limits only
     * asynchronous calls, so blocking downloadFile calls are not counted against it.
     */
    public Dispatcher dispatcher;
    public OkHttpClient httpClient;

    /**
     * 等待加载的下载任务
     */
    public Map<String, IoTCallback> pendingCallbacks = new ConcurrentHashMap<>();

    public IoTAPIClient apiClient = new IoTAPIClientFactory().getClient();

    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialized. The JVM does
     * that once under its class-init lock, so concurrent first calls share one downloader.
     */
    public static class SingletonHolder {
        public static final BundleDownloader INSTANCE = new BundleDownloader();

        public static BundleDownloader getInstance() {
            return INSTANCE;
        }
    }


    public static BundleDownloader getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Private, so the holder's INSTANCE is the only downloader. The dispatcher is attached before
     * build so that queued calls from httpClient are subject to its limit.
     */
    private BundleDownloader() {
        dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(5);

        httpClient = new OkHttpClient.Builder().dispatcher(dispatcher).build();
    }

    /**
     * 获取插件信息
     */

    public void fetchPluginDetail(final String url, final IoTCallback callback) {

        //重复请求
        if (pendingCallbacks.containsKey(url)) {
            // A repeat call for a url still in flight returns here and never invokes its own
            // callback. Only the first caller's callback hears the result.
            return;
        }
        // Registered before the request is sent, so any overlapping call is caught by the check
        // above. Every outcome below removes the key again.
        pendingCallbacks.put(url, callback);

        Map<String, String> args = new HashMap<>();
        args.put("url", url);
        Monitor.d("BoneBundleDetailQuery", args);
        // The request carries the plugin url, the configured environment and a fixed runtime
        // version of 0.59. IoTJsonCallback is handed PluginInfo.class along with the handler.
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/open/app/mobile/plugin/detail/get")
                .setApiVersion("1.0.0")
                .setScheme(Scheme.HTTPS)
                .addParam("pluginUrl", url)
                .addParam("pluginEnv", BundleConfig.Env)
                .addParam("runtimeVersion", "0.59")
                .build();

        apiClient.send(request, new IoTJsonCallback(new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // The key is removed before the caller is told, so the caller may retry from
                // inside onFailure.
                pendingCallbacks.remove(url);
                callback.onFailure(request, e);
                Map<String, String> args = new HashMap<>();
                args.put("url", url);
                args.put("message", String.format(Locale.US, "bundle manager - query plugin detail from network 、  url = %s 、error = %s ", url, e.getMessage()));
                Monitor.e("BoneBundleDetailQueryError", args);

            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // Success needs both code 200 and non-null data. For example, code 200 with null
                // data takes the else branch and is reported as a failure carrying
                // response.getMessage().
                if (response.getCode() == 200 && response.getData() != null) {

                    // The caller runs before the key is removed. A fetch of the same url started
                    // from inside this callback is therefore dropped by the duplicate check.
                    callback.onResponse(request, response);
                    pendingCallbacks.remove(url);
                    Map<String, String> args = new HashMap<>();
                    args.put("url", url);
                    args.put("message", String.format(Locale.US, "bundle manager - query plugin detail from network 、  url = %s 、data = %s", url, response.getData()));
                    Monitor.d("BoneBundleDetailQuerySuccess", args);
                } else {
                    pendingCallbacks.remove(url);
                    callback.onFailure(request, new Exception(response.getMessage()));
                }
            }
        }, PluginInfo.class));
    }


    /**
     * 下载插件资源
     */
    public Result downloadFile(String fileUrl, File destFile) {

        ALog.d("BundleManager", "downloadFile: " + fileUrl);
        if (!fileUrl.matches("(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]")) {
            ALog.d("BundleManager", "downloadFileAsync url invalid: " + fileUrl);
            return Result.failure(330, "url invalid: " + fileUrl);
        }
        Request request = new Request.Builder().url(fileUrl).build();
        try {
            // execute() blocks the calling thread until the response headers arrive, so callers
            // should run this off the main thread.
            Response response = httpClient.newCall(request).execute();
            // isSuccessful covers codes 200 to 299. Any other code closes the response and fails
            // with 330.
            if (!response.isSuccessful()) {
                Log.d("BundleManager", "downloadFile: file-url=" + fileUrl + " responseCode:" + response.code());
                response.close();
                return Result.failure(330, "download file failed!");
            }
            // The body is streamed into destFile, and saveSource's Result is returned unchanged.
            return BundleFileUtils.saveSource(response.body().source(), destFile);

        } catch (IOException e) {
            e.printStackTrace();
            // Network and I/O errors all map to code 330 with the exception message.
            return Result.failure(330, e.getMessage());
        }
    }

    /**
     * 异步下载插件资源
     */
    public void downloadFileAsync(final String fileUrl, final File destFile, final Callback responseCallback) {

        ALog.d("BundleManager", "downloadFile: " + fileUrl);
        // An invalid url returns without calling responseCallback, so the caller gets no signal.
        // The same holds for a url that is already pending below.
        if (!UrlUtils.isValidUrl(fileUrl)) {
            ALog.d("BundleManager", "downloadFileAsync url invalid: " + fileUrl);
            return;
        }
        if (pendingCallbacks.containsKey(fileUrl)) {
            return;
        }
        // This no-op callback only marks the url as pending; nothing calls it.
        pendingCallbacks.put(fileUrl, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
            }
        });

        Request request = new Request.Builder().url(fileUrl).build();
        // Callbacks run on OkHttp's dispatcher threads, so responseCallback is invoked off the
        // caller's thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                pendingCallbacks.remove(fileUrl);

                if (responseCallback != null) {
                    responseCallback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {

                        // A 2xx body is saved first. responseCallback.onResponse is called only
                        // when the file write reports 200; otherwise the write error becomes an
                        // IOException passed to onFailure.
                        Result result = BundleFileUtils.saveSource(response.body().source(), destFile);
                        if (result.code == 200) {
                            if (responseCallback != null) {
                                responseCallback.onResponse(call, response);
                            }

                        } else {
                            if (responseCallback != null) {
                                responseCallback.onFailure(call, new IOException(result.message));
                            }
                        }

                    } else {
                        response.close();
                        if (responseCallback != null) {
                            responseCallback.onFailure(call, new IOException(response.message()));
                        }
                    }
                } catch (Throwable throwable) {
                    throw throwable;
                } finally {
                    // The url is released whatever the outcome, including when saving throws, so a
                    // later call can retry it.
                    pendingCallbacks.remove(fileUrl);
                }


            }
        });
    }


    public synchronized void cancel(String bundleUrl) {
    }
}
