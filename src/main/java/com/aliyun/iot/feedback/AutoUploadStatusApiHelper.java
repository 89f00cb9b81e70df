/*
 * The switch is read and written through two cloud paths, both sent by send, which builds an
 * iotAuth request with API version 1.0.0 and hands each answer on via the UI thread. The query
 * reports the data as text, while the setter passes it on untouched. A request failure reports
 * code -1 (as "-1" for the query), and any response code other than 200 reports a failure with the
 * localized message. A null listener or callback is allowed; answers are then dropped.
 */
package com.aliyun.iot.feedback;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * The account's "report problems automatically" switch, kept in the cloud: "1" when on. When it
 * is on, a failed device binding uploads its logs without asking.
 */
public class AutoUploadStatusApiHelper {

    public static final String API_GET = "/feedback/autoupload/status/get";
    public static final String API_SET = "/feedback/autoupload/status/set";

    public static void queryAutoUploadLogStatus(final ICommonRequestListener<String> listener) {
        send(API_GET, new HashMap<>(), new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                if (listener != null) {
                    // The exception may be null, in which case the message passed on is null.
                    listener.onFail("-1", e == null ? null : e.getMessage());
                }
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (listener == null) {
                    return;
                }
                if (response.getCode() != 200) {
                    listener.onFail(String.valueOf(response.getCode()), response.getLocalizedMsg());
                } else {
                    // String.valueOf turns data such as the number 1 into "1"; null data stays
                    // null rather than becoming "null".
                    listener.onSuccess(response.getData() == null ? null : String.valueOf(response.getData()));
                }
            }
        });
    }

    /**
     * @param status 1 turns automatic reports on, 0 off
     */
    public static void setAutoUploadLogStatus(int status, final ApiCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        // The status is sent as an integer value, not as text.
        params.put("status", status);
        send(API_SET, params, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                if (callBack != null) {
                    callBack.onFail(-1, e == null ? null : e.getMessage());
                }
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (callBack == null) {
                    return;
                }
                if (response.getCode() != 200) {
                    // The response's own code, such as 500, is passed on as it is.
                    callBack.onFail(response.getCode(), response.getLocalizedMsg());
                } else {
                    callBack.onSuccess(response.getData());
                }
            }
        });
    }

    public static void send(String path, Map<String, Object> params, IoTCallback callback) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath(path)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        // answers reach the callers on the main thread, as the other API helpers hand them
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(final IoTRequest request, final Exception e) {
                // Both answers are moved to the UI thread so callers can touch views; callback is
                // called without a null check, so send needs a non-null one.
                ThreadTools.runOnUiThread(() -> callback.onFailure(request, e));
            }

            @Override
            public void onResponse(final IoTRequest request, final IoTResponse response) {
                ThreadTools.runOnUiThread(() -> callback.onResponse(request, response));
            }
        });
    }
}
