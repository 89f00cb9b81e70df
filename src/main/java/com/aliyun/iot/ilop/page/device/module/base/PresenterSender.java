/*
 * Turns a PresenterRequest into a cloud API call, and its answer into a typed response delivered
 * on the main thread. params collects the request's public instance fields into the parameter map.
 * onResponse starts from defaultResponse, overwrites code, message, localizedMsg and, when
 * present, data, then parses the result into the request's responseClass. Only a parsed response
 * with code 200 reaches onSuccess; transport failures, other codes and parse failures all reach
 * onFail.
 */
package com.aliyun.iot.ilop.page.device.module.base;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a PresenterRequest to the cloud through the API client: the request's public fields are its parameters.
 * The answer is read into the request's response class on top of a default answer (a raw resource), so what the
 * cloud leaves out keeps the default; the listener hears on the main thread.
 */
public class PresenterSender {
    public static final String TAG = "[PageDevice]PresenterSender";

    /**
     * Raw resource id of the JSON text used as the base of every answer.
     */
    public int mDefaultResponseId;

    public PresenterSender(int defaultResponseId) {
        this.mDefaultResponseId = defaultResponseId;
    }

    public void sendPresenterMsg(final PresenterRequest request, IPresenterListener listener) {
        // Every outcome passes through this wrapper, so the caller's listener runs on the main
        // thread whatever thread the client answers on.
        final IPresenterListener callback = new MainThreadListener(new Handler(Looper.getMainLooper()), listener);
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath(request.path)
                .setApiVersion(request.version)
                .setAuthType(request.authType)
                .setParams(params(request))
                .build();
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.e(TAG, "sendPresenterMsg onFailure path:" + request.path + " e:" + e);
                AError error = new AError();
                // A transport failure has no server code, so -1 is used, and the exception's
                // message, possibly null, becomes the error text.
                error.setCode(-1);
                error.setMsg(e == null ? null : e.getMessage());
                callback.onFail(request, error);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Read anew for each answer, so each parse starts from its own default object.
                JSONObject answer = defaultResponse();
                answer.put("code", ioTResponse.getCode());
                answer.put("message", ioTResponse.getMessage());
                answer.put("localizedMsg", ioTResponse.getLocalizedMsg());
                if (ioTResponse.getData() != null) {
                    // The data may come as org.json or fastjson objects, or as a plain value: its JSON text is read.
                    Object data = ioTResponse.getData();
                    // A String is stored as it is; any other object is turned into text and
                    // parsed, so its toString must give JSON text.
                    answer.put("data", data instanceof String ? data : JSON.parse(String.valueOf(data)));
                }
                PresenterResponse response = null;
                try {
                    response = (PresenterResponse) JSON.parseObject(answer.toJSONString(), request.responseClass);
                } catch (Exception e) {
                    ALog.e(TAG, "sendPresenterMsg parse e:" + e);
                }
                // A parse failure leaves response null, so even a code 200 answer then goes to
                // onFail with the server's code.
                if (response != null && response.code == 200) {
                    callback.onSuccess(request, response);
                    return;
                }
                AError error = new AError();
                error.setCode(ioTResponse.getCode());
                // The localized message is preferred; the plain message is used only when it is
                // null.
                error.setMsg(ioTResponse.getLocalizedMsg() != null ? ioTResponse.getLocalizedMsg() : ioTResponse.getMessage());
                callback.onFail(request, error);
            }
        });
    }

    private JSONObject defaultResponse() {
        try (InputStream in = AApplication.getInstance().getResources().openRawResource(mDefaultResponseId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Copies the whole resource; read returns -1 at the end of the stream, which ends the
            // loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONObject object = JSON.parseObject(out.toString("UTF-8"));
            if (object != null) {
                return object;
            }
        } catch (Exception e) {
            ALog.e(TAG, "defaultResponse e:" + e);
        }
        // A missing or unreadable resource, or text that parses to null, yields an empty object,
        // so the answer then holds only what the cloud sent.
        return new JSONObject();
    }

    private static Map<String, Object> params(PresenterRequest request) {
        Map<String, Object> params = new HashMap<>();
        // Walks from the concrete class up to, but not including, PresenterRequest, so the base
        // class's own fields never become parameters.
        for (Class c = request.getClass(); c != null && c != PresenterRequest.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only public instance fields that are not transient count. For a subclass with
                // public String homeId = "h1" and public Integer pageNo = null, the map is
                // {homeId: h1}, since null values are left out below.
                if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                try {
                    Object value = field.get(request);
                    // Subclasses are visited first, so a subclass field hides a same-named
                    // superclass field.
                    if (value != null && !params.containsKey(field.getName())) {
                        params.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    // A field that cannot be read is logged and skipped; the rest of the
                    // parameters still go out.
                    ALog.e(TAG, "params e:" + e);
                }
            }
        }
        return params;
    }
}
