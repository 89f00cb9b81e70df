/*
 * Turns a BaseApiRequest object into an API call by reflection. constant reads the request's
 * capitalised fields API_PATH, API_VERSION, AUTH_TYPE and API_HOST for the call's settings, and
 * objectToMap turns its other fields into params. The answer goes through convert, which uses
 * answerType to find the T that the callback's class names. It decodes the data into T, or hands
 * back JSON text. Every callback that gets called runs on the main thread via ThreadTools.
 */
package com.aliyun.alink.linksdk.connectsdk;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tmp.utils.CloudUtils;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends BaseApiRequests through the app's API client and hands the answers to ApiCallBacks on the
 * main thread: onSuccess with the answer's data for code 200, else onFail with the code and message
 * (-1 when the request did not get through).
 */
public class ApiHelper {
    public static final String TAG = "ApiHelper";
    public static final String DEFAULT_AUTH_TYPE = "iotAuth";

    private static final ApiHelper INSTANCE = new ApiHelper();
    /**
     * Volatile so that a change from setDebug on one thread is seen on others.
     */
    private static volatile boolean debug;
    /** Numbers in untyped fields (Object, Map, List) stay whole when they are whole. */
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** What an answer's data is turned into: a mappingClass, or a list of them. */
    public static class MappingClass {
        public boolean isList;
        public Class mappingClass;

        public MappingClass(boolean isList, Class mappingClass) {
            this.isList = isList;
            this.mappingClass = mappingClass;
        }
    }

    public static ApiHelper getInstance() {
        return INSTANCE;
    }

    /** Logs every request and answer when on. */
    public static void setDebug(boolean on) {
        debug = on;
    }

    public <T> void send(final BaseApiRequest request, final ApiCallBack<T> callBack) {
        // API_PATH is required; a request without it fails with -1 before anything is sent.
        final String path = constant(request, "API_PATH");
        if (TextUtils.isEmpty(path)) {
            fail(callBack, -1, "request " + request + " names no API_PATH");
            return;
        }
        String version = constant(request, "API_VERSION");
        String authType = constant(request, "AUTH_TYPE");
        // When the request leaves them empty, the version defaults to 1.0.0 and the authentication
        // to iotAuth.
        IoTRequestBuilder builder = new IoTRequestBuilder()
                .setPath(path)
                .setApiVersion(TextUtils.isEmpty(version) ? "1.0.0" : version)
                .setAuthType(TextUtils.isEmpty(authType) ? DEFAULT_AUTH_TYPE : authType)
                .setParams(objectToMap(request));
        // A host is set on the builder only when API_HOST is given.
        String host = constant(request, "API_HOST");
        if (!TextUtils.isEmpty(host)) {
            builder.setHost(host);
        }
        IoTRequest ioTRequest = builder.build();
        if (debug) {
            ALog.d(TAG, "send " + path + " " + ioTRequest.getParams());
        }
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.w(TAG, "send " + path + " failed: " + e);
                // -1 marks a request that got no answer at all, such as one hit by a network
                // error.
                fail(callBack, -1, String.valueOf(e));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (debug) {
                    ALog.d(TAG, "answer " + path + " " + ioTResponse.getCode() + " " + ioTResponse.getData());
                }
                // Any code other than 200 goes to onFail with that code and message.
                if (ioTResponse.getCode() != 200) {
                    fail(callBack, ioTResponse.getCode(), ioTResponse.getMessage());
                    return;
                }
                final T result;
                // Decoding runs before posting, so data whose shape does not fit T turns into
                // onFail with -1 rather than an exception on the main thread.
                try {
                    result = convert(CloudUtils.toJson(ioTResponse.getData()), callBack);
                } catch (RuntimeException e) {
                    fail(callBack, -1, "cannot read the answer of " + path + ": " + e);
                    return;
                }
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a null callBack the request is still sent and the answer is
                        // dropped.
                        if (callBack != null) {
                            callBack.onSuccess(result);
                        }
                    }
                });
            }
        });
    }

    /** The request's params: its fields, but for the API constants (names in capitals). */
    public static Map<String, Object> objectToMap(Object object) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Walks from the class up to, but not including, Object. Subclass fields come first, and a
        // parent field named like one already taken is skipped, so the subclass value wins.
        for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static, transient and synthetic fields and capitalised constants such as
                // API_PATH are left out. Null values are omitted rather than sent as null.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || isConstantName(field.getName()) || map.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(object);
                    if (value != null) {
                        map.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    ALog.w(TAG, "objectToMap cannot read " + field);
                }
            }
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(JsonElement data, ApiCallBack<T> callBack) {
        // No callback, or a callback that names no type, gives JSON text.
        Type type = callBack == null ? null : answerType(callBack.getClass());
        if (type == null || type == Object.class || type == String.class) {
            // For text, a JSON string comes back unquoted, so "ok" gives ok; other data, such as
            // {"a":1}, comes back as its JSON text.
            return (T) (data.isJsonPrimitive() && data.getAsJsonPrimitive().isString() ? data.getAsString() : data.toString());
        }
        // Typed callbacks are decoded with GSON, so a Map<String,Object> keeps 3 as a Long rather
        // than 3.0.
        return GSON.fromJson(data, type);
    }

    /** The T of the callback's ApiCallBack<T>, or null when the callback does not name it. */
    private static Type answerType(Class<?> callbackClass) {
        // Climbs the callback's superclasses until one extends ApiCallBack<X> directly; new
        // ApiCallBack<Foo>(){} is found at the first step.
        for (Class<?> type = callbackClass; type != null && type != ApiCallBack.class; type = type.getSuperclass()) {
            Type parent = type.getGenericSuperclass();
            if (parent instanceof ParameterizedType && ((ParameterizedType) parent).getRawType() == ApiCallBack.class) {
                Type argument = ((ParameterizedType) parent).getActualTypeArguments()[0];
                // A type variable or wildcard, such as a generic subclass passes on, gives null
                // and so JSON text.
                return argument instanceof Class || argument instanceof ParameterizedType ? argument : null;
            }
        }
        return null;
    }

    private static boolean isConstantName(String name) {
        // True when the name has letters and none are lower case: API_PATH is a constant, while
        // apiPath and _1 are not.
        return name.equals(name.toUpperCase()) && !name.equals(name.toLowerCase());
    }

    private static String constant(Object request, String name) {
        // The first class in the chain that declares the name wins, static or not. Its value is
        // read as text, and an unreadable field gives null.
        for (Class<?> type = request.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(Modifier.isStatic(field.getModifiers()) ? null : request);
                return value == null ? null : value.toString();
            } catch (NoSuchFieldException e) {
                // look in the parent class
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }

    private static void fail(final ApiCallBack<?> callBack, final int code, final String message) {
        if (callBack == null) {
            return;
        }
        // Failures are delivered on the main thread, as successes are.
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.onFail(code, message);
            }
        });
    }
}
