/*
 * Serves BHA network calls in two ways. asyncRequest sends an HTTPS API call through the
 * IoTAPIClientImpl singleton and converts the org.json response into a fastjson object for the
 * callback. syncRequest performs a blocking OkHttp GET of a given URL and returns the body as a
 * string. The async path reports failures through the callback; the sync path returns null when
 * the url is missing or any exception occurs.
 */
package com.aliyun.iot.aep.sdk.lighter4ilop.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.sdk.lighter.protocol.IBHADataCallback;
import com.aliyun.sdk.lighter.protocol.IBHANetworkHandler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BHANetworkHandler implements IBHANetworkHandler {
    /**
     * Taken from the singleton once for each handler instance.
     */
    public IoTAPIClientImpl apiClient = IoTAPIClientImpl.getInstance();

    @Override
    public void asyncRequest(JSONObject params, final IBHADataCallback callback) {
        IoTRequestBuilder builder = new IoTRequestBuilder();
        // params must carry an "api" path and a "data" object, which become the request
        // parameters, and the API version is fixed at 1.0.0. A null params throws here, outside
        // any catch.
        builder.setPath(params.getString("api"))
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.0")
                .setParams(params.getJSONObject("data"));

        IoTRequest ioTRequest = builder.build();
        IoTCallback ioTCallback = new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                callback.onFail(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                Object res = response.getData();
                // A null payload, or one that is not an org.json.JSONObject, is reported
                // through onFail.
                if (res == null) {
                    callback.onFail("response data is null");
                    return;
                }
                if (res instanceof org.json.JSONObject) {
                    org.json.JSONObject object = (org.json.JSONObject)res;
                    // Converts by serializing to a string and parsing it with fastjson, which
                    // yields the com.alibaba.fastjson.JSONObject passed on.
                    com.alibaba.fastjson.JSONObject obj = JSON.parseObject(object.toString());
                    callback.onSuccess(obj);
                } else {
                    callback.onFail("response data is not a JSON object");
                }

            }
        };
        apiClient.send(ioTRequest, ioTCallback);
    }

    @Override
    public String syncRequest(JSONObject params) {
        try {
            // Only the "url" entry of params is used; a missing url returns null before any client
            // is built.
            String url = params.getString("url");
            Request.Builder requestBuilder;
            if (url == null) {
                return null;
            }

            // A new client is built on every call with a 5-second read timeout, while connect and
            // write timeouts stay at OkHttp defaults.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.SECONDS);


            OkHttpClient okClient = builder.build();

            requestBuilder = new Request.Builder().url(url).get();

            Request request = requestBuilder.build();
            Call call = okClient.newCall(request);

            // Blocks the calling thread until a response arrives or a timeout fails the call.
            Response response = call.execute();
            // Returns the body for any HTTP status, error responses included.
            return response.body().string();
        } catch (IOException e) {
            // IOException covers timeouts and connection errors. Both catches only print and then
            // fall through to return null.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
