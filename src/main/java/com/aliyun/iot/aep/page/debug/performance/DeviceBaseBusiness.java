/*
 * Builds HTTPS API requests with the iotAuth auth type and sends them through the SDK's API
 * client. It reports the outcome to one optional IotCallback. request() calls onRequestStart on
 * the caller's thread, and the client then sends the request asynchronously. Both success and
 * failure are posted to the main thread, where onSuccess or onFail runs, followed by
 * onRequestFinish. The callback field is read at each of these points, so setCallback must be
 * called before request() for the start to be reported.
 */
package com.aliyun.iot.aep.page.debug.performance;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.ILog;

import java.util.Map;

public class DeviceBaseBusiness {

    public final static String TAG = "DeviceBaseBussiness";

    public static final String VERSION = "1.0.2";

    /**
     * 鉴权类型
     */
    public static final String AUTH_TYPE = "iotAuth";

    /**
     * Read when the request starts and again inside each posted Runnable. Replacing or clearing it
     * while a request is in flight changes which listener, if any, receives the result.
     */
    public IotCallback callback;

    /**
     * The url argument is a path such as /uc/listBindingByAccount, not a full address, because the
     * scheme is set separately to HTTPS. The params map is passed to the builder as given.
     */
    public IoTRequest buildRequest(Map params, String url) {
        IoTRequestBuilder builder = new IoTRequestBuilder();
        // API 版本号
        builder.setApiVersion("1.0.3")
                //请求协议 http or https
                .setScheme(Scheme.HTTPS)
                //设置请求path
                .setPath(url)
                // 设置参数
                .setParams(params)
                //设置鉴权方式
                .setAuthType(AUTH_TYPE);

        return builder.build();
    }

    public void request(final IoTRequest request) {
        //业务请求
        if (callback != null) {
            callback.onRequestStart(request);
        }
        //通道发送，异步的
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {

            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                //业务请求失败
                ILog.e(TAG, "1524822735222_Mz1_DeviceBaseBusiness.html", "47 request onFailure");
                ILog.e(TAG, "1524822735222_Mz1_DeviceBaseBusiness.html", "48 " + e.getMessage());
                ILog.e("1524822735222_Mz1_DeviceBaseBusiness", e.getMessage());

                // Posting to the main thread lets listeners update views. The callback is checked
                // again inside the Runnable because it may have been cleared while the post was
                // queued.
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(ioTRequest);
                            callback.onRequestFinish(ioTRequest);
                        }
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                //获取请求返回信息
                ILog.e(TAG, "1524822735222_Mz1_DeviceBaseBusiness.html", "62 request onResponse");

                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Success reports onSuccess before onRequestFinish, in the same order as
                        // the failure path reports onFail then onRequestFinish.
                        if (callback != null) {
                            callback.onSuccess(ioTRequest, ioTResponse);
                            callback.onRequestFinish(ioTRequest);
                        }
                    }
                });
            }
        });
    }

    public void setCallback(IotCallback callback) {
        this.callback = callback;
    }

    /**
     * Listeners see onRequestStart first, then onSuccess or onFail, then onRequestFinish; the last
     * three run on the main thread.
     */
    public interface IotCallback {
        void onRequestStart(IoTRequest ioTRequest);
        void onRequestFinish(IoTRequest ioTRequest);
        void onSuccess(IoTRequest ioTRequest, IoTResponse ioTResponse);
        void onFail(IoTRequest ioTRequest);
    }
}
