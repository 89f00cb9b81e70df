package com.aliyun.alink.page.rn.router;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.bone.plugins.config.BoneConfig;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTJsonCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTUIThreadCallback;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.sdk.tools.Monitor;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class RouterManager {
    /**
     * Lets init build the cache only once.
     */
    public AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Filled from cached JSON or from the server response, through the typed cache read and the
     * JSON callback.
     */
    public static class RouterData {
        public List<String> runtime;
        public String pluginUrl;
    }

    /**
     * Null until init runs.
     */
    public SimpleCache cache;

    public RouterManager() {
    }

    public static class RouterManagerHolder {
        public final static RouterManager instance = new RouterManager();

        public static RouterManager get() {
            return instance;
        }
    }

    public static RouterManager getInstance() {
        return RouterManagerHolder.get();
    }


    public void init(Context context) {
        if (initialized.compareAndSet(false, true)) {
            Application application = (Application) context.getApplicationContext();
            // Same setup as the DSL store, but with the name router_cache and a smaller capacity
            // argument.
            cache = new SimpleCache(application, "router_cache", 102400L);
        }
    }

    public void putRouter(String code, String data) {
        // Null or empty data is ignored. fetchRouter stores objects through putWithObject instead.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        cache.put(code, data);
    }

    public void delete(String code) {
        cache.delete(code);
    }


    public void clear() {
        cache.clear();
    }

    public RouterData getRouter(String code) {
        // Policy 3 is the default, passed through to SimpleCache.get.
        return getRouter(code, 3);
    }

    public RouterData getRouter(String code, int cachePolicy) {
        // A null or empty code throws instead of returning null.
        if (TextUtils.isEmpty(code)) {
            throw new IllegalArgumentException("code can not be empty");
        }

        if (code.startsWith("link://plugin/")) {
            String pluginId = code.substring("link://plugin/".length());
            String format = "%s/pluginid/%s";
            String host = IoTAPIClientImpl.getInstance().getDefaultHost();

            String serviceHost = "https://plugin.vapp.cloudhost.link";
            // One specific default API host switches to the second service host; every other host
            // keeps the first.
            if (host.equalsIgnoreCase("api-performance.aliplus.com")) {
                serviceHost = "https://plugin.daily.vapp.cloudhost.link";
            }

            String pluginUrl = String.format(Locale.ENGLISH, format, serviceHost, pluginId);
            RouterData data = new RouterData();
            data.pluginUrl = pluginUrl;
            data.runtime = Collections.singletonList("bone-aep-rn");
            return data;
        }

        // getRouterAsync treats a null result here as a miss and fetches.
        return cache.get(code, cachePolicy, RouterData.class);
    }

    public interface OnQueryRouterCompletedListener {
        void onResponse(RouterData data);

        void onFailure(String message, Exception e);
    }

    public void getRouterAsync(String code, OnQueryRouterCompletedListener listener) {
        getRouterAsync(code, 3, listener);
    }

    public void getRouterAsync(String code, int cachePolicy, OnQueryRouterCompletedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener can not be empty");
        }

        // getRouter throws on an empty code before the force path's own check is reached.
        RouterData data = getRouter(code, cachePolicy);
        if (data != null) {
            listener.onResponse(data);
        } else {
            // Plugin codes never miss above, so this fallback leads to fetchRouter for the other
            // codes.
            getRouterAsyncForce(code, listener);
        }
    }

    public void getRouterAsyncForce(String code, final OnQueryRouterCompletedListener listener) {
        if (TextUtils.isEmpty(code)) {
            throw new IllegalArgumentException("code can not be empty");
        }

        if (listener == null) {
            throw new IllegalArgumentException("listener can not be empty");
        }

        // Repeats the synchronous plugin-code branch, so a forced query for a plugin code still
        // needs no network call.
        if (code.startsWith("link://plugin/")) {
            String pluginId = code.substring("link://plugin/".length());
            String format = "%s/pluginid/%s";
            String host = IoTAPIClientImpl.getInstance().getDefaultHost();

            String serviceHost = "https://plugin.vapp.cloudhost.link";
            if (host.equalsIgnoreCase("api-performance.aliplus.com")) {
                serviceHost = "https://plugin.daily.vapp.cloudhost.link";
            }

            String pluginUrl = String.format(Locale.ENGLISH, format, serviceHost, pluginId);
            RouterData data = new RouterData();
            data.pluginUrl = pluginUrl;
            data.runtime = Collections.singletonList("bone-aep-rn");

            try {
                // An exception thrown by the listener is logged and swallowed instead of reaching
                // the caller.
                listener.onResponse(data);
            } catch (Exception e) {
                ALog.e("RouterManager", "exception happens when call OnQueryRouterCompletedListener.onResponse");
                e.printStackTrace();
            }

        } else {
            // The wrapper catches exceptions from either listener callback, so they don't
            // propagate back through the network callback chain.
            fetchRouter(code, new OnQueryRouterCompletedListener() {
                @Override
                public void onResponse(RouterData data) {
                    try {
                        listener.onResponse(data);
                    } catch (Exception e) {
                        ALog.e("RouterManager", "exception happens when call OnQueryRouterCompletedListener.onResponse");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String message, Exception e) {
                    try {
                        listener.onFailure(message, e);
                    } catch (Exception e2) {
                        ALog.e("RouterManager", "exception happens when call OnQueryRouterCompletedListener.onResponse");
                        e2.printStackTrace();
                    }
                }
            });
        }
    }


    public final void fetchRouter(final String code, final OnQueryRouterCompletedListener listener) {
        Map<String, String> routerPerf = new HashMap<>();
        routerPerf.put("code", code);
        // Records a BoneRouterQuery monitor event carrying the code before the request goes out.
        Monitor.d("BoneRouterQuery", routerPerf);

        String schemeBase = "link://router/";
        final String alias;
        if (code.startsWith(schemeBase)) {

            String cutCode = code.substring(schemeBase.length());
            if (cutCode.contains("?#")) {
                int start = cutCode.indexOf("?#");
                alias = cutCode.substring(0, start);
            } else {
                alias = cutCode;
            }
        } else {
            alias = code;
        }


        IoTRequest request = new IoTRequestBuilder()
                .setPath("/open/app/mobile/plugin/url/getbydefault")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.0")
                .addParam("alias", alias)
                .addParam("pluginEnv", BoneConfig.get("pluginEnv"))
                .build();
        IoTAPIClient client = new IoTAPIClientFactory().getClient();
        // IoTJsonCallback is given RouterData.class, and on success the handler below casts
        // getData to RouterData.
        IoTCallback callback = new IoTJsonCallback(new IoTUIThreadCallback(new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                if (listener != null) {
                    listener.onFailure("netwrok error", e);
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (HttpURLConnection.HTTP_OK == ioTResponse.getCode()) {
                    RouterData data = (RouterData) ioTResponse.getData();
                    String queryParams = code;
                    if (code.contains("?#")) {
                        int start = code.indexOf("?#");
                        queryParams = code.substring(start);
                        data.pluginUrl += queryParams;
                    }
                    // Cached under the full original code, including any "?#" suffix, together
                    // with the extended pluginUrl. A later getRouter with that exact code then
                    // hits the cache.
                    cache.putWithObject(code, data);
                    listener.onResponse(data);

                } else {
                    if (listener != null) {
                        // Non-200 responses report the code and message, with a null exception.
                        listener.onFailure("code is : " + ioTResponse.getCode() + " msg is " + ioTResponse.getMessage(), null);
                    }
                }
            }
        }), RouterData.class);

        client.send(request, callback);
    }
}
