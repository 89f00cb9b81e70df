/*
 * Builds HTTPS API requests with a fixed version and auth type, sends them, and reports each
 * outcome to a listener on the main thread. A caller first gets a builder from buildBaseRequest
 * for a path and parameter map, builds an IoTRequest from it, and passes that request to request
 * together with a ShareBaseListener. A response code of 200 leads to onSuccess with the response
 * data. Any other code leads to onFail with the full response, and a transport failure leads to
 * onFail with null. The instance keeps no state between calls.
 */
package com.aliyun.iot.ilop.page.share.base;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.ILog;

import java.util.Map;

public class ShareBaseBusiness {

    /**
     * Sent as the auth type on every request built here.
     */
    public static final String AUTH_TYPE = "iotAuth";
    /**
     * API version stamped on every request built by buildBaseRequest.
     */
    public static final String VERSION = "1.0.3";
    public static final String TAG = "ShareBaseBusiness";

    public ShareBaseBusiness(){
    }

    public interface ShareBaseListener{
        void onFail(IoTResponse ioTResponse);
        void onSuccess(Object resData);
    }

    /**
     * Returns the builder rather than a finished request, so a caller can still change settings
     * before calling build; the map is set as the request parameters.
     */
    public IoTRequestBuilder buildBaseRequest(Map param ,String api)
    {
        IoTRequestBuilder requestBuilder = new IoTRequestBuilder();
        requestBuilder.setApiVersion(VERSION);
        requestBuilder.setPath(api);
        requestBuilder.setScheme(Scheme.HTTPS);
        requestBuilder.setParams(param);
        requestBuilder.setAuthType(AUTH_TYPE);
        return requestBuilder;
    }

    public void request(IoTRequest request, ShareBaseListener listener){
        // A new factory is created on each call to obtain the client; the callbacks below may run
        // on a worker thread, which is why each outcome is posted to the main thread.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // onFailed in main-thread
                try {
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // A transport failure has no response object, so listeners must
                                // accept a null argument to onFail.
                                listener.onFail(null);
                            }
                        }
                    });

                } catch (Exception exception) {
                    // This catch covers only posting the Runnable; the listener call itself runs
                    // later on the main thread, outside this block.
                    ILog.e(TAG, "exception happen when call listener.onFailed", exception);
                    exception.printStackTrace();
                }

            }
            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // deliver the result in main-thread
                ILog.e(TAG,"request onResponse");
                // Only an exact code of 200 counts as success, so a response with code 401 or 500
                // goes to onFail.
                if (200 != ioTResponse.getCode()) {
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                try {
                                    // The listener gets the whole response so it can read the code
                                    // and message itself.
                                    listener.onFail(ioTResponse);
                                } catch (Exception exception) {
                                    ILog.e(TAG, "exception happen when call listener.onFailed", exception);
                                    exception.printStackTrace();
                                }
                            }
                        }
                    });
                } else {
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // Only the data part of the response is passed on, not the code.
                                listener.onSuccess(ioTResponse.getData());
                            }
                        }
                    });
                }

            }
        });
    }

}
