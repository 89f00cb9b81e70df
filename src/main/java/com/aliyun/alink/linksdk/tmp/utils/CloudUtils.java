package com.aliyun.alink.linksdk.tmp.utils;

import com.aliyun.alink.linksdk.cmp.core.base.ARequest;
import com.aliyun.alink.linksdk.cmp.core.base.AResponse;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectSendListener;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.ConnectListenerWrapper;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.error.CommonError;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

/**
 * The thing layer's cloud requests, sent through the app's API client. Every answer is handed on
 * as JSON text of the whole answer: {"code":..,"message":..,"localizedMsg":..,"data":..}.
 */
public class CloudUtils {
    public static final String TAG = "CloudUtils";

    public static final String PATH_TSL_GET = "/thing/tsl/get";
    public static final String PATH_SERVICE_INVOKE = "/thing/service/invoke";

    /**
     * A cloud request: the cloud's answer, whatever its code, is onComplete(true, answer) (its JSON text, which
     * the callers read the code of); a request that did not reach the cloud is onComplete(false, CommonError).
     */
    public static void request(String path, String apiVersion, Map<String, Object> params, final IPanelCallback callback) {
        send(path, apiVersion, params, new Answer() {
            @Override
            public void onAnswer(int code, String message, String answerJson) {
                if (callback == null) {
                    return;
                }
                if (code != -1) {
                    callback.onComplete(true, answerJson);
                } else {
                    callback.onComplete(false, new CommonError(code, message));
                }
            }
        });
    }

    /** Whether a request's callback got the cloud's answer with code 200. */
    public static boolean isOk(boolean isSuccess, Object data) {
        return isSuccess && answerOf(data).has("code") && answerOf(data).get("code").getAsInt() == 200;
    }

    /** A request's failure as a CommonError: the SDK's own, or the cloud's code and message from its answer. */
    public static CommonError error(Object data) {
        if (data instanceof CommonError) {
            return (CommonError) data;
        }
        JsonObject answer = answerOf(data);
        return new CommonError(answer.has("code") ? answer.get("code").getAsInt() : -1,
                answer.has("message") && !answer.get("message").isJsonNull() ? answer.get("message").getAsString() : null);
    }

    private static JsonObject answerOf(Object data) {
        try {
            return JsonParser.parseString(String.valueOf(data)).getAsJsonObject();
        } catch (RuntimeException notAnAnswer) {
            return new JsonObject();
        }
    }

    /** The thing model of a device: the listener gets the whole answer, its "data" the model. */
    public static void getTsl(String iotId, final IConnectSendListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        final ARequest request = new ARequest() {
        };
        send(PATH_TSL_GET, "1.0.2", params, new Answer() {
            @Override
            public void onAnswer(int code, String message, String answerJson) {
                if (listener == null) {
                    return;
                }
                if (code == 200) {
                    AResponse response = new AResponse();
                    response.data = answerJson;
                    listener.onResponse(request, response);
                } else {
                    listener.onFailure(request, error(code, message));
                }
            }
        });
    }

    /** Calls a service of a device; params hold iotId, identifier and args. */
    public static void invokeService(Map<String, Object> params, final ConnectListenerWrapper listener) {
        final String iotId = params == null || params.get("iotId") == null ? null : String.valueOf(params.get("iotId"));
        send(PATH_SERVICE_INVOKE, "1.0.2", params, new Answer() {
            @Override
            public void onAnswer(int code, String message, String answerJson) {
                if (listener == null) {
                    return;
                }
                if (code == 200) {
                    listener.onResponse(iotId, answerJson);
                } else {
                    listener.onFailure(iotId, error(code, message));
                }
            }
        });
    }

    static AError error(int code, String message) {
        AError error = new AError();
        error.setCode(code);
        error.setMsg(message);
        return error;
    }

    interface Answer {
        /** code is the cloud's, or -1 when the request did not get through. */
        void onAnswer(int code, String message, String answerJson);
    }

    static void send(final String path, String apiVersion, Map<String, Object> params, final Answer answer) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath(path)
                .setApiVersion(apiVersion)
                .setAuthType("iotAuth")
                .setParams(params == null ? new HashMap<String, Object>() : params)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.w(TAG, "request failed: " + path + " " + e);
                JsonObject whole = new JsonObject();
                whole.addProperty("code", -1);
                whole.addProperty("message", String.valueOf(e));
                answer.onAnswer(-1, String.valueOf(e), whole.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                JsonObject whole = new JsonObject();
                whole.addProperty("code", ioTResponse.getCode());
                whole.addProperty("message", ioTResponse.getMessage());
                whole.addProperty("localizedMsg", ioTResponse.getLocalizedMsg());
                whole.add("data", toJson(ioTResponse.getData()));
                answer.onAnswer(ioTResponse.getCode(), ioTResponse.getMessage(), whole.toString());
            }
        });
    }

    /** The API client's data (a JSON object or array of any library, a map or a plain value) as a Gson tree. */
    public static JsonElement toJson(Object data) {
        if (data == null) {
            return JsonNull.INSTANCE;
        }
        if (data instanceof JsonElement) {
            return (JsonElement) data;
        }
        if (data instanceof Number) {
            return new JsonPrimitive((Number) data);
        }
        if (data instanceof Boolean) {
            return new JsonPrimitive((Boolean) data);
        }
        if (data instanceof String) {
            return new JsonPrimitive((String) data);
        }
        if (data instanceof Map || data instanceof Iterable) {
            return new Gson().toJsonTree(data);
        }
        String text = data.toString();
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException notJson) {
            return new JsonPrimitive(text);
        }
    }
}
