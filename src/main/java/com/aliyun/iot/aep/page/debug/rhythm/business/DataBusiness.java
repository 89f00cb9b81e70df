/*
 * Sends IoT API requests over HTTPS and returns their outcomes on the main thread. getDeviceList
 * builds paging parameters for the account's binding list, and build wraps them with API version,
 * scheme, path and "iotAuth" auth type. request sends the result and maps the reply: status 200
 * goes to onSuccess with the whole response, while any other code or an exception goes to onFail
 * with its message. One shared instance is created lazily by getInstance.
 */
package com.aliyun.iot.aep.page.debug.rhythm.business;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;

import java.util.HashMap;
import java.util.Map;

public class DataBusiness {

    public static DataBusiness instance;

    public static String TAG = "DataBusiness";


    private IoTRequest build(Map<String, Object> params, String path) {
        IoTRequestBuilder builder = new IoTRequestBuilder()
                .setApiVersion("1.0.3")
                .setScheme(Scheme.HTTPS)
                .setPath(path)
                .setParams(params)
                .setAuthType("iotAuth");
        return builder.build();

    }

    /**
     * Created on the first call and returned on every later one.
     */
    public static DataBusiness getInstance() {
        if (instance == null) {
            instance = new DataBusiness();
        }
        return instance;
    }

    public void getDeviceList(int pageIndex, int pageSize, DataCallBack callBack) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNo", pageIndex);
        params.put("pageSize", pageSize);
        request(build(params, "/uc/listBindingByAccount"), callBack);
    }

    public void request(IoTRequest request, final DataCallBack callBack) {
        // A client is obtained from a new factory for each request.
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {

            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {
                // Both outcomes are posted to the main-thread handler so callers can touch views
                // in their callbacks; with a null callBack the outcome is dropped.
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onFail(e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest request, final IoTResponse response) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            // Only code 200 counts as success; any other code reaches onFail with
                            // the response message.
                            if (response.getCode() == 200) {
                                callBack.onSuccess(response);
                            } else {
                                callBack.onFail(response.getMessage());
                            }
                        }
                    }
                });
            }
        });
    }


}
