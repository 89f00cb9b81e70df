/*
 * Keeps DSL text keyed by cid in a SimpleCache named dsl_cache. init must run before the other
 * calls, because the cache is only created there. getDSLAsync answers from the cache and otherwise
 * calls the cloud API at /living/plugin/mobile/dsl/get. A successful fetch is written back into
 * the cache before the listener is told.
 */
package com.aliyun.alink.page.rn.router;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTUIThreadCallback;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class DSLManager {
    /**
     * Makes init take effect once; later calls do nothing, even with a different context.
     */
    public AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Null until init runs.
     */
    public SimpleCache cache;

    public DSLManager() {
    }

    /**
     * The nested holder class creates the single instance when getInstance first touches it, and
     * class loading makes that creation thread-safe.
     */
    public static class DSLManagerHolder {
        public final static DSLManager instance = new DSLManager();

        public static DSLManager get() {
            return instance;
        }
    }

    public static DSLManager getInstance() {
        return DSLManagerHolder.get();
    }


    public void init(Context context) {
        if (initialized.compareAndSet(false, true)) {
            Application application = (Application) context.getApplicationContext();
            // Uses the application context rather than the caller's. The second argument names the
            // cache and the third is its capacity, in the form SimpleCache defines.
            cache = new SimpleCache(application, "dsl_cache", 4096000L);
        }
    }

    public void putDSL(String cid, String dsl) {
        // Null or empty DSL is dropped here. fetchDSL writes to the cache directly instead of
        // going through this method.
        if (TextUtils.isEmpty(dsl)) {
            return;
        }
        cache.put(cid, dsl);
    }

    public void delete(String cid) {
        cache.delete(cid);
    }

    public void clear() {
        cache.clear();
    }

    public String getDSL(String cid) {
        // Policy 3 is the default, passed straight through to SimpleCache.get.
        return getDSL(cid, 3);
    }

    public String getDSL(String cid, int cachePolicy) {
        return cache.get(cid, cachePolicy);
    }


    public interface OnQueryDSLCompletedListener {
        void onResponse(String dsl);

        void onFailure(String message, Exception e);
    }

    public void getDSLAsync(String cid, OnQueryDSLCompletedListener listener) {
        if (listener == null) {
            // A null listener throws before any cache lookup.
            throw new IllegalArgumentException("listener can not be empty");
        }

        String dsl = getDSL(cid);
        // An empty cached value counts as a miss and leads to a network fetch.
        if (!TextUtils.isEmpty(dsl)) {
            listener.onResponse(dsl);
        } else {
            fetchDSL(cid, listener);
        }
    }

    public void getDSLAsyncForce(String cid, OnQueryDSLCompletedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener can not be empty");
        }
        // Skips the cache read, but a successful fetch still refreshes the cached entry.
        fetchDSL(cid, listener);
    }


    public final void fetchDSL(final String cid, final OnQueryDSLCompletedListener listener) {

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/living/plugin/mobile/dsl/get")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.0")
                .addParam("cid", cid)
                .build();
        IoTAPIClient client = new IoTAPIClientFactory().getClient();
        // The handler is wrapped in IoTUIThreadCallback before it is given to the client.
        IoTCallback callback = new IoTUIThreadCallback(new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                if (listener != null) {
                    listener.onFailure("netwrok error", e);
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Only HTTP 200 counts as success. The data is cast to an org.json JSONObject, and
                // its string form is both cached and passed on. Other codes report code and
                // message with a null exception.
                if (HttpURLConnection.HTTP_OK == ioTResponse.getCode()) {
                    JSONObject object = (JSONObject) ioTResponse.getData();
                    String dsl = object.toString();
                    cache.put(cid, dsl);
                    if (listener != null) {
                        listener.onResponse(dsl);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure("code is : " + ioTResponse.getCode() + " msg is " + ioTResponse.getMessage(), null);
                    }
                }
            }
        });

        client.send(request, callback);
    }
}
