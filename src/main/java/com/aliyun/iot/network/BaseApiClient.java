/*
 * Sends IoT API requests through the SDK's API client and delivers each outcome to an
 * ApiDataCallBack on the main thread. Two overloads wrap a BaseRequest in an ILopRequest and hand
 * it to the generic send. That method reads the callback class's generic superclass argument and
 * binds the response body to that type with fastjson. The two map-based overloads instead return a
 * fastjson object or array, or the raw data. In every path a response code of 200 means success,
 * and null data still gives onSuccess(null); other codes and a null response go to onFail, while
 * exceptions thrown during building or sending are only logged.
 */
package com.aliyun.iot.network;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.base.ApiDataCallBack;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.component.base.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ilop业务请求client
 */
public class BaseApiClient {
    /**
     * Tag used for every log entry written by this class.
     */
    public static String TAG = "BaseApiClient";

    /**
     * ILopRequest defaults to HTTPS, an empty host and an empty auth type, so this request goes to
     * the client's default host with "iotAuth".
     */
    public static void send(String apiPath, String apiVersion, BaseRequest request, ApiDataCallBack dataCallBack) {
        ILopRequest data = new ILopRequest<BaseRequest>(request, apiPath, apiVersion);
        send(data, dataCallBack);
    }

    /**
     * An empty or null host or auth type falls back to the client's default host or "iotAuth"
     * inside the generic send.
     */
    public static void send(String host, String apiPath, String apiVersion, String authType, BaseRequest request, ApiDataCallBack dataCallBack) {
        ILopRequest data = new ILopRequest<BaseRequest>(request, host, apiPath, apiVersion, authType);
        send(data, dataCallBack);
    }

    /**
     * Map-based request with a caller-chosen scheme and a fixed "iotAuth" auth type; the response
     * is not bound to any Java type.
     */
    public static void send(String path, String version, Scheme scheme, Map<String, Object> params, ApiDataCallBack dataCallBack) {
        try {
            IoTRequestBuilder builder = new IoTRequestBuilder().setApiVersion(version).setPath(path).setScheme(scheme).setAuthType("iotAuth");

            // A null or empty map builds the request with no parameters at all.
            if (params != null && !params.isEmpty()) {
                builder.setParams(params);
            }
            IoTRequest request = builder.build();
            IoTAPIClient client = new IoTAPIClientFactory().getClient();
            // Both outcomes are posted to the main-thread handler, so the callback always runs on
            // the main thread.
            client.send(request, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest request, Exception e) {
                    // A transport failure is reported with code 0 and the localized
                    // network-exception string, not the exception's own message.
                    if (dataCallBack != null) {
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                dataCallBack.onFail(0, AApplication.getInstance().getString(R.string.component_network_exception));
                            }
                        });
                    }
                }

                @Override
                public void onResponse(IoTRequest request, final IoTResponse response) {
                    // Without a callback the response is simply dropped.
                    if (dataCallBack == null) {
                        return;
                    }
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // Only code 200 is success; for example, a 401 reaches onFail(401,
                            // localized message), and a null response reaches onFail(0, "").
                            if (response != null && response.getCode() == 200) {
                                if (response.getData() != null) {
                                    Object data = null;
                                    try {
                                        // org.json values are converted to fastjson through their
                                        // string form, so the caller receives a fastjson
                                        // JSONObject or JSONArray.
                                        if (response.getData() instanceof JSONObject) {
                                            data = JSON.parseObject(response.getData().toString());
                                        } else if (response.getData() instanceof JSONArray) {
                                            data = JSON.parseArray(response.getData().toString());
                                        } else {
                                            // other data types are passed through unchanged
                                            data = response.getData();
                                        }
                                    } catch (Exception e) {
                                        // A conversion failure is only logged; data stays null and
                                        // onSuccess is still called below.
                                        ALog.e(TAG, "Exception: " + e.toString());
                                    }

                                    // Reached after a conversion failure too, in which case the
                                    // caller gets onSuccess(null) rather than onFail.
                                    dataCallBack.onSuccess(data);
                                } else {
                                    dataCallBack.onSuccess(null);
                                }
                            } else {
                                dataCallBack.onFail(response == null ? 0 : response.getCode(), response == null ? "" : response.getLocalizedMsg());
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Exceptions from building or sending are only logged; the callback is never invoked,
            // so the caller gets no result.
            ILog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Same as the scheme overload, except that the scheme is fixed to HTTPS.
     */
    public static void send(String path, String version, Map<String, Object> params, ApiDataCallBack dataCallBack) {
        try {
            IoTRequestBuilder builder = new IoTRequestBuilder().setApiVersion(version).setPath(path).setScheme(Scheme.HTTPS).setAuthType("iotAuth");

            if (params != null && !params.isEmpty()) {
                builder.setParams(params);
            }
            IoTRequest request = builder.build();
            IoTAPIClient client = new IoTAPIClientFactory().getClient();
            client.send(request, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest request, Exception e) {
                    if (dataCallBack != null) {
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // A transport failure gives code 0 and the localized
                                // network-exception string.
                                dataCallBack.onFail(0, AApplication.getInstance().getString(R.string.component_network_exception));
                            }
                        });
                    }
                }

                @Override
                public void onResponse(IoTRequest request, final IoTResponse response) {
                    if (dataCallBack == null) {
                        return;
                    }
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // Code 200 is the only success; any other code, or a null response,
                            // goes to onFail with that code or 0.
                            if (response != null && response.getCode() == 200) {
                                if (response.getData() != null) {
                                    Object data = null;
                                    try {
                                        if (response.getData() instanceof JSONObject) {
                                            data = JSON.parseObject(response.getData().toString());
                                        } else if (response.getData() instanceof JSONArray) {
                                            data = JSON.parseArray(response.getData().toString());
                                        } else {
                                            // other data types are passed through unchanged
                                            data = response.getData();
                                        }
                                    } catch (Exception e) {
                                        // On a conversion failure data stays null, and
                                        // onSuccess(null) still follows.
                                        ALog.e(TAG, "Exception: " + e.toString());
                                    }

                                    dataCallBack.onSuccess(data);
                                } else {
                                    dataCallBack.onSuccess(null);
                                }
                            } else {
                                dataCallBack.onFail(response == null ? 0 : response.getCode(), response == null ? "" : response.getLocalizedMsg());
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Only logged; the callback receives nothing.
            ILog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Generic path: sends the wrapped request and binds the body to the type argument of the
     * callback's superclass.
     */
    public static <V extends BaseRequest> void send(final ILopRequest<V> data, final ApiDataCallBack dataCallBack) {
        // A null request returns without calling the callback.
        if (data == null) {
            return;
        }
        // The type stays null when there is no callback. It also stays null when the callback's
        // superclass is not parameterized, because the failed cast is swallowed. For an anonymous
        // subclass parameterized as X<Foo>, the type is Foo.
        Type type = null;
        if (dataCallBack != null) {
            try {
                // response type is taken from the callback's generic superclass argument
                type = ((ParameterizedType) dataCallBack.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            } catch (Exception e) {
            }
        }
        try {
            // The type argument is kept as a Type, so parameterized arguments are bound as well.
            final Type mappingType = type;

            // Parameters come from the wrapped BaseRequest, and are null when that request is
            // null.
            Map<String, Object> params = data.getParams();
            // An empty or null auth type falls back to "iotAuth"; scheme, path and version are
            // copied unchanged.
            IoTRequestBuilder builder = new IoTRequestBuilder()
                    .setScheme(data.getScheme()).setPath(data.getPath())
                    .setAuthType(TextUtils.isEmpty(data.getAuthType()) ? "iotAuth" : data.getAuthType())
                    .setApiVersion(data.getApiVersion());
            if (params != null && !params.isEmpty()) {
                builder.setParams(params);
            }
            // The host is set only when non-empty; otherwise the client uses its default.
            if (!TextUtils.isEmpty(data.getHost())) {
                builder.setHost(data.getHost());
            }
            IoTRequest request = builder.build();
            IoTAPIClient client = new IoTAPIClientFactory().getClient();
            client.send(request, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest request, final Exception e) {
                    if (dataCallBack != null) {
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // Unlike the map-based overloads, a transport failure reports the
                                // exception's own localized message, with code 0.
                                dataCallBack.onFail(0, e.getLocalizedMessage());
                            }
                        });
                    }
                }

                @Override
                public void onResponse(IoTRequest request, final IoTResponse response) {
                    if (dataCallBack == null) {
                        return;
                    }
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null && response.getCode() == 200) {
                                if (response.getData() != null) {
                                    Object v = null;
                                    try {
                                        // The body is re-serialized and bound to the callback's
                                        // type. A parse failure is logged and reported through
                                        // onFail.
                                        v = JSON.parseObject(response.getData().toString(), mappingType);
                                    } catch (Exception e) {
                                        ALog.e(TAG, "Exception: " + e.toString());
                                        dataCallBack.onFail(0, e.getLocalizedMessage());
                                        return;
                                    }

                                    // The bound object is delivered; a parse failure has already
                                    // returned after onFail, so this runs only on success.
                                    dataCallBack.onSuccess(v);
                                } else {
                                    dataCallBack.onSuccess(null);
                                }
                            } else {
                                // A non-200 code, or a null response, is reported with that code
                                // or 0, and with the localized message or "".
                                dataCallBack.onFail(response == null ? 0 : response.getCode(), response == null ? "" : response.getLocalizedMsg());
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Build or send exceptions are only logged, and the callback is not called.
            ILog.e(TAG, e.getLocalizedMessage());
        }
    }

}
