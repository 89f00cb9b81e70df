// Stand-in for the mtop gateway SDK's MtopBusiness: sends one request to the gateway of the cloud stand-in and brings
// its answer back to the registered listener. The request bean's API_NAME and VERSION name the API, its other fields
// are the data; the before-filters of Mtop's config run first (one may stop the request, or change the API name).
// The call: POST <iot.mtop.base>/mtop/<apiName>/<version>, body: the data as JSON; answer:
// {"api":..,"v":..,"ret":["SUCCESS::..."],"data":{..}}, parsed into the caller's BaseOutDo class. Without the setting
// iot.mtop.base there is no gateway: the listener gets a network error.
package com.taobao.tao.remotebusiness;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import mtopsdk.framework.domain.MtopContext;
import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.domain.ProtocolEnum;
import mtopsdk.mtop.intf.Mtop;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MtopBusiness {

    /** The gateway's address, e.g. http://127.0.0.1:18080; the cloud stand-in sets it when it starts. */
    public static final String BASE_PROPERTY = "iot.mtop.base";

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "mtop-request");
        thread.setDaemon(true);
        return thread;
    });

    /** Fields of a request bean that describe the call and are not sent as data. */
    private static final String[] META_FIELDS = {"API_NAME", "VERSION", "NEED_ECODE", "NEED_SESSION", "ORIGINALJSON"};

    protected final MtopRequest request;
    protected final String ttid;
    protected ProtocolEnum protocol = ProtocolEnum.HTTPSECURE;
    protected MethodEnum method = MethodEnum.GET;
    protected final Map<String, String> queryParameters = new LinkedHashMap<>();
    protected IRemoteListener listener;
    private volatile boolean canceled;

    protected MtopBusiness(MtopRequest request, String ttid) {
        this.request = request;
        this.ttid = ttid;
    }

    public static MtopBusiness build(IMTOPDataObject request, String ttid) {
        return new MtopBusiness(toMtopRequest(request), ttid);
    }

    public static MtopBusiness build(MtopRequest request, String ttid) {
        return new MtopBusiness(request, ttid);
    }

    /** API_NAME, VERSION and the flags of the bean; its other fields, those set, as the JSON data. */
    protected static MtopRequest toMtopRequest(IMTOPDataObject bean) {
        MtopRequest request = new MtopRequest();
        Object apiName = metaValue(bean, "API_NAME");
        Object version = metaValue(bean, "VERSION");
        request.setApiName(apiName == null ? null : apiName.toString());
        request.setVersion(version == null ? "1.0" : version.toString());
        request.setNeedEcode(Boolean.TRUE.equals(metaValue(bean, "NEED_ECODE")));
        request.setNeedSession(Boolean.TRUE.equals(metaValue(bean, "NEED_SESSION")));
        Object data = JSON.toJSON(bean);
        if (data instanceof JSONObject) {
            for (String meta : META_FIELDS) {
                ((JSONObject) data).remove(meta);
            }
            request.setData(((JSONObject) data).toJSONString());
        }
        return request;
    }

    private static Object metaValue(Object bean, String name) {
        for (Class<?> type = bean.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(Modifier.isStatic(field.getModifiers()) ? null : bean);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }

    public MtopBusiness protocol(ProtocolEnum protocol) {
        if (protocol != null) {
            this.protocol = protocol;
        }
        return this;
    }

    public MtopBusiness reqMethod(MethodEnum method) {
        if (method != null) {
            this.method = method;
        }
        return this;
    }

    public MtopBusiness addHttpQueryParameter(String key, String value) {
        if (key != null && value != null) {
            queryParameters.put(key, value);
        }
        return this;
    }

    public MtopBusiness registerListener(IRemoteListener listener) {
        this.listener = listener;
        return this;
    }

    public MtopRequest getMtopRequest() {
        return request;
    }

    public void startRequest() {
        startRequest(0, null);
    }

    public void startRequest(Class<?> outClass) {
        startRequest(0, outClass);
    }

    public void startRequest(final int requestType, final Class<?> outClass) {
        canceled = false;
        MtopContext context = new MtopContext(request);
        if (!Mtop.instance(null).getMtopConfig().filterManager.runBefore(context)) {
            return;
        }
        EXECUTOR.execute(() -> deliver(requestType, outClass, send()));
    }

    public void cancelRequest() {
        canceled = true;
    }

    public boolean isTaskCanceled() {
        return canceled;
    }

    private MtopResponse send() {
        String api = request.getApiName();
        String version = request.getVersion();
        String base = System.getProperty(BASE_PROPERTY);
        if (base == null || base.isEmpty()) {
            return new MtopResponse(api, version, MtopResponse.NETWORK_ERROR, "no gateway: " + BASE_PROPERTY + " is not set");
        }
        HttpUrl url = HttpUrl.parse(base.replaceAll("/+$", "") + "/mtop/" + api + "/" + version);
        if (url == null) {
            return new MtopResponse(api, version, MtopResponse.NETWORK_ERROR, "bad gateway address: " + base);
        }
        HttpUrl.Builder urlBuilder = url.newBuilder();
        for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        // The request always goes out as a POST to the iot.mtop.base address, and the method set
        // by reqMethod and the scheme set by protocol are never read. The mtop SDK sends GET or
        // POST as reqMethod asks, and takes the scheme from protocol.
        Request httpRequest = new Request.Builder()
                .url(urlBuilder.build())
                .header("x-ttid", ttid == null ? "" : ttid)
                .post(RequestBody.create(JSON_TYPE, request.getData() == null ? "{}" : request.getData()))
                .build();
        try (Response httpResponse = CLIENT.newCall(httpRequest).execute()) {
            byte[] body = httpResponse.body() == null ? new byte[0] : httpResponse.body().bytes();
            MtopResponse response = new MtopResponse(api, version, null, null);
            response.setResponseCode(httpResponse.code());
            response.setBytedata(body);
            Map<String, List<String>> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> entry : httpResponse.headers().toMultimap().entrySet()) {
                headers.put(entry.getKey().toLowerCase(Locale.ROOT), entry.getValue());
            }
            response.setHeaderFields(headers);
            readAnswer(response, new String(body, StandardCharsets.UTF_8));
            return response;
        } catch (IOException e) {
            return new MtopResponse(api, version, MtopResponse.NETWORK_ERROR, String.valueOf(e.getMessage()));
        }
    }

    /** ret ["CODE::message"] into the code and message, data into the data object. */
    private static void readAnswer(MtopResponse response, String text) {
        JSONObject answer;
        try {
            answer = JSON.parseObject(text);
        } catch (JSONException e) {
            answer = null;
        }
        if (answer == null) {
            response.setRetCode(response.getResponseCode() >= 200 && response.getResponseCode() < 300
                    ? MtopResponse.PARSE_ERROR : MtopResponse.NETWORK_ERROR);
            response.setRetMsg("HTTP " + response.getResponseCode());
            return;
        }
        if (answer.getString("api") != null) {
            response.setApi(answer.getString("api"));
        }
        if (answer.getString("v") != null) {
            response.setV(answer.getString("v"));
        }
        JSONArray ret = answer.getJSONArray("ret");
        String first = ret == null || ret.isEmpty() ? null : ret.getString(0);
        if (first == null) {
            response.setRetCode(MtopResponse.PARSE_ERROR);
            response.setRetMsg("no ret in the answer");
        } else {
            int split = first.indexOf("::");
            response.setRetCode(split < 0 ? first : first.substring(0, split));
            response.setRetMsg(split < 0 ? "" : first.substring(split + 2));
        }
        Object data = answer.get("data");
        if (data instanceof JSONObject) {
            try {
                response.setDataJsonObject(new org.json.JSONObject(((JSONObject) data).toJSONString()));
            } catch (org.json.JSONException e) {
                response.setDataJsonObject(null);
            }
        }
    }

    private void deliver(int requestType, Class<?> outClass, MtopResponse response) {
        IRemoteListener target = listener;
        if (canceled || target == null) {
            return;
        }
        if (response.isApiSuccess()) {
            BaseOutDo outDo = null;
            if (outClass != null && BaseOutDo.class.isAssignableFrom(outClass)) {
                try {
                    outDo = (BaseOutDo) JSON.parseObject(new String(response.getBytedata(), StandardCharsets.UTF_8), outClass);
                } catch (JSONException e) {
                    outDo = null;
                }
            }
            target.onSuccess(requestType, response, outDo, null);
        } else if ((response.isSystemError() || response.isSessionInvalid()) && target instanceof IRemoteBaseListener) {
            ((IRemoteBaseListener) target).onSystemError(requestType, response, null);
        } else {
            target.onError(requestType, response, null);
        }
    }
}
