/*
 * Builds, sends and decodes every API call through one lazily created singleton that shares a
 * single OkHttp client with 15-second connect and read timeouts. send builds the JSON body and URL
 * synchronously, reporting any runtime error to the callback at once, then enqueues the POST.
 * parseResponse decodes the reply, a 401 code notifies the request's auth provider, and the
 * callback then receives the response. Auth providers are looked up by the request's auth type;
 * for "iotAuth" the credential manager is the fallback.
 */
package com.aliyun.iot.aep.sdk.apiclient;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponseImpl;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.region.RegionInfo2;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The API client: each request goes as an HTTP POST to BASE + path, BASE being the system property
 * "iot.api.base" when set, else scheme://host (the request's host, else the region's API gateway).
 * Body: {"id","version":"1.0","request":{"apiVer","iotToken","language"},"params"}. The answer
 * {"code","message","localizedMsg","data","id"} comes back to the callback on OkHttp's thread.
 */
public class IoTAPIClientImpl implements IoTAPIClient {

    public static final String API_BASE_PROPERTY = "iot.api.base";
    public static final String DEFAULT_HOST = "api.link.aliyun.com";
    public static final int CODE_IOT_TOKEN_INVALID = 401;

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile IoTAPIClientImpl instance;

    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    /**
     * A concurrent map, because providers can be registered while requests on other threads read
     * them. A later registration for the same type replaces the earlier one.
     */
    private final Map<String, IoTAuthProvider> authProviders = new ConcurrentHashMap<>();
    private volatile String defaultHost;

    public static IoTAPIClientImpl getInstance() {
        if (instance == null) {
            synchronized (IoTAPIClientImpl.class) {
                if (instance == null) {
                    instance = new IoTAPIClientImpl();
                }
            }
        }
        return instance;
    }

    public void registerIoTAuthProvider(String authType, IoTAuthProvider provider) {
        if (authType != null && provider != null) {
            authProviders.put(authType, provider);
        }
    }

    public void setDefaultHost(String host) {
        defaultHost = host;
    }

    /**
     * The host set here, else the stored region's API gateway, else the default one.
     */
    public String getDefaultHost() {
        // Resolved on every call rather than cached, so a region stored after startup is used by
        // the next request, unless a host was set here.
        if (!TextUtils.isEmpty(defaultHost)) {
            return defaultHost;
        }
        RegionInfo2 region = RegionManager.getStoredRegion();
        if (region != null && !TextUtils.isEmpty(region.apiGatewayEndpoint)) {
            return region.apiGatewayEndpoint;
        }
        return DEFAULT_HOST;
    }

    public String getUrl(IoTRequest request) {
        // The property, when set, overrides scheme and host for every request. Example: base "B/"
        // with path "a/b" gives "B/a/b", and path "/a/b" gives the same.
        String base = System.getProperty(API_BASE_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            Scheme scheme = request.getScheme() == null ? Scheme.HTTPS : request.getScheme();
            String host = TextUtils.isEmpty(request.getHost()) ? getDefaultHost() : request.getHost();
            base = scheme.getValue() + "://" + host;
        }
        // Only one trailing slash is removed, and the path always gets one leading slash, so both
        // parts can be written with or without the separator.
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // A null path throws NullPointerException here; send catches it as a RuntimeException and
        // reports it through onFailure.
        String path = request.getPath();
        return base + (path.startsWith("/") ? path : "/" + path);
    }

    @Override
    public void send(final IoTRequest request, final IoTCallback callback) {
        final String body;
        final Request httpRequest;
        // Body and URL are built before enqueueing, so a request that cannot be built fails
        // through the callback on the caller's thread without any network call.
        try {
            body = buildBody(request);
            httpRequest = new Request.Builder()
                    .url(getUrl(request))
                    .post(RequestBody.create(JSON_TYPE, body))
                    .build();
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onFailure(request, e);
            }
            return;
        }
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(request, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                IoTResponseImpl ioTResponse;
                try {
                    // A missing body is treated as empty, which parseResponse turns into the HTTP
                    // status code and status text.
                    byte[] raw = response.body() == null ? new byte[0] : response.body().bytes();
                    ioTResponse = parseResponse(response.code(), response.message(), raw);
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(request, e);
                    }
                    return;
                } finally {
                    // Runs on every path, including after a parse failure, so the response body is
                    // always released.
                    response.close();
                }
                // The provider hears of the invalid token before the callback runs, and the
                // callback still receives the 401 response.
                if (ioTResponse.getCode() == CODE_IOT_TOKEN_INVALID) {
                    IoTAuthProvider provider = providerOf(request);
                    if (provider != null) {
                        provider.onTokenInvalid();
                    }
                }
                if (callback != null) {
                    callback.onResponse(request, ioTResponse);
                }
            }
        });
    }

    private IoTAuthProvider providerOf(IoTRequest request) {
        // An empty auth type counts as "iotAuth". A registered provider takes precedence. The
        // credential manager is used only for "iotAuth" and only once the application instance
        // exists. Any other unregistered type yields null, and the request goes without a token.
        String authType = TextUtils.isEmpty(request.getAuthType()) ? "iotAuth" : request.getAuthType();
        IoTAuthProvider provider = authProviders.get(authType);
        if (provider == null && "iotAuth".equals(authType) && AApplication.getInstance() != null) {
            provider = IoTCredentialManageImpl.getInstance(AApplication.getInstance()).asAuthProvider();
        }
        return provider;
    }

    String buildBody(IoTRequest request) {
        JsonObject head = new JsonObject();
        head.addProperty("apiVer", request.getAPIVersion());
        // The token is fetched for each request, so a renewed token is used from the next request
        // on. A null or empty token leaves iotToken out instead of sending an empty value.
        IoTAuthProvider provider = providerOf(request);
        String token = provider == null ? null : provider.getToken();
        if (!TextUtils.isEmpty(token)) {
            head.addProperty("iotToken", token);
        }
        head.addProperty("language", IoTSmart.getLanguage());

        JsonObject root = new JsonObject();
        // A random UUID is used when the request has no id, so every body carries an id that the
        // answer's "id" can be matched against.
        root.addProperty("id", TextUtils.isEmpty(request.getId()) ? UUID.randomUUID().toString() : request.getId());
        root.addProperty("version", "1.0");
        root.add("request", head);
        JsonElement params = toJson(request.getParams());
        // params must be a JSON object: null params, a list, an array or a scalar all become {}.
        root.add("params", params.isJsonObject() ? params : new JsonObject());
        return root.toString();
    }

    /**
     * Params hold maps, lists, arrays, org.json values, Gson trees and plain objects.
     */
    static JsonElement toJson(Object value) {
        // JSONObject.NULL is org.json's null marker; it becomes a JSON null instead of being
        // serialised as an object.
        if (value == null || value == JSONObject.NULL) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        // org.json values are reparsed from their own JSON text instead of being handed to Gson's
        // reflection.
        if (value instanceof JSONObject || value instanceof org.json.JSONArray) {
            return JsonParser.parseString(value.toString());
        }
        // Keys become strings through String.valueOf, so a null key becomes "null", and two keys
        // with the same text keep only the later value.
        if (value instanceof Map) {
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.add(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object item : (Collection<?>) value) {
                array.add(toJson(item));
            }
            return array;
        }
        // Arrays of objects or primitives are converted element by element through reflection;
        // byte[] is excluded and goes to Gson like any other object.
        if (value.getClass().isArray() && !(value instanceof byte[])) {
            JsonArray array = new JsonArray();
            for (int i = 0, n = Array.getLength(value); i < n; i++) {
                array.add(toJson(Array.get(value, i)));
            }
            return array;
        }
        return GSON.toJsonTree(value);
    }

    static IoTResponseImpl parseResponse(int httpCode, String httpMessage, byte[] raw) {
        IoTResponseImpl response = new IoTResponseImpl();
        response.setRawData(raw);
        // The body is decoded as UTF-8 whatever charset the response declares.
        String text = new String(raw, StandardCharsets.UTF_8);
        Object parsed = null;
        try {
            // nextValue reads only the first value, so a body such as "true" or "[1]" parses but
            // is not an object and falls to the status branch. An empty body throws and lands
            // there too.
            parsed = new JSONTokener(text).nextValue();
        } catch (Exception ignored) {
            // not JSON: the HTTP status tells what happened
        }
        if (!(parsed instanceof JSONObject)) {
            response.setCode(httpCode);
            // Example: an HTTP 502 with an empty body gives code 502 with the status text as
            // message, while an HTML body becomes the message itself.
            response.setMessage(TextUtils.isEmpty(text) ? httpMessage : text);
            response.setLocalizedMsg(response.getMessage());
            return response;
        }
        JSONObject json = (JSONObject) parsed;
        response.setId(json.optString("id", null));
        // An object without "code" takes the HTTP status, so a 200 reply without a code passes
        // checks for 200.
        response.setCode(json.optInt("code", httpCode));
        response.setMessage(json.optString("message", null));
        String localized = json.optString("localizedMsg", null);
        // An empty or missing localizedMsg falls back to message.
        response.setLocalizedMsg(TextUtils.isEmpty(localized) ? response.getMessage() : localized);
        Object data = json.opt("data");
        // JSON null becomes Java null; other data stays as the org.json value opt returned, such
        // as JSONObject, JSONArray, String, number or Boolean.
        response.setData(data == JSONObject.NULL ? null : data);
        return response;
    }
}
