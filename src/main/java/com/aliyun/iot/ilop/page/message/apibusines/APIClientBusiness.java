/*
 * Builds IoT API requests from a path and a parameter map, then sends them through a client from
 * an IoTAPIClientFactory. Every buildRequest overload starts from a fresh builder preloaded with
 * the stored version, scheme and auth flag, then overrides some of these per call. sendRequest
 * either takes a callback directly or uses the one stored by setAPIClientListener, so that setter
 * has to be called before the one-argument form.
 */
package com.aliyun.iot.ilop.page.message.apibusines;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ilop.ILog;

import java.util.Map;

public class APIClientBusiness {
    public static final String TAG = "APIClientBusiness";

    public IoTAPIClient mIoTAPIClient;
    public String host;
    public Scheme scheme;
    public String version;
    public boolean needAuth = true;

    public IoTAPIClientFactory mIoTAPIClientFactory;
    public IoTRequestBuilder mIoTRequestBuilder;
    public IoTCallback mIotCallBack;

    /**
     * 无参构造时，version 默认为 1.0.1，scheme 可用 setScheme 设置。
     * 或者使用带参构造
     * 或者使用 buildRequest 构建请求。
     */

    public APIClientBusiness() {
        // After this, version is 1.0.1, auth is on, and host and scheme stay null until set.
        init();
    }

    /**
     * init is not called here, so needAuth keeps its field initializer value of true.
     */
    public APIClientBusiness(Scheme scheme, String host, String version) {
        this.host = host;
        this.scheme = scheme;
        this.version = version;
    }

    private void init() {
        this.version = "1.0.1";
        this.needAuth = true;
    }


    public void destroy() {
    }


    /**
     * The factory is created on first send and reused afterwards; each send asks it for a client.
     */
    private IoTAPIClient createIoTAPIClinet() {
        if (mIoTAPIClientFactory == null) {
            mIoTAPIClientFactory = new IoTAPIClientFactory();
        }
        IoTAPIClient client = mIoTAPIClientFactory.getClient();
        return client;
    }

    /**
     * A null or empty version and a null scheme are skipped, leaving the builder's own defaults;
     * needAuth true adds the iotAuth auth type.
     */
    private IoTRequestBuilder createIoTRequestBuilder() {
        IoTRequestBuilder builder = new IoTRequestBuilder();
        if(!TextUtils.isEmpty(version)) {
            builder.setApiVersion(version);
        }
        if (scheme != null) {
            builder.setScheme(scheme);
        }
        if (needAuth) {
            builder.setAuthType("iotAuth");
        }
        return builder;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setNeedAuth(boolean needAuth) {
        this.needAuth = needAuth;
    }

    public void setScheme(Scheme scheme) {
        this.scheme = scheme;
    }

    /**
     * IoTRequest 是动态组装的请求体
     *
     * @param path
     * @param paramMap
     * @return
     */
    public IoTRequest buildRequest(String path, Map<String, Object> paramMap) {
        // Scheme and version are always replaced here with HTTP and 1.0.1, so only the stored auth
        // flag takes effect; after setScheme(HTTPS) and setVersion("1.0.2") this still builds an
        // HTTP 1.0.1 request.
        IoTRequest iotRequest = createIoTRequestBuilder().setScheme(Scheme.HTTP).setApiVersion("1.0.1")//perUpdate
                .setPath(path).setParams(paramMap).build();

        return iotRequest;
    }
    /**
     * IoTRequest 是动态组装的请求体
     *
     * @param path
     * @return
     */
    public IoTRequest buildRequest(String version, Scheme scheme, String path, Map<String, Object> paramMap) {
        // The given version and scheme replace the stored ones, while the auth flag still comes
        // from the instance.
        IoTRequest iotRequest = createIoTRequestBuilder().setScheme(scheme).setApiVersion(version)//perUpdate
                .setPath(path).setParams(paramMap).build();
        return iotRequest;
    }
    public IoTRequest buildRequest(String version, String path, Map<String, Object> paramMap) {
        // A null map skips setParams entirely; in both branches the scheme is forced to HTTPS
        // whatever setScheme stored.
        if (paramMap == null) {
            IoTRequest iotRequest = createIoTRequestBuilder().setScheme(Scheme.HTTPS).setApiVersion(version)//perUpdate
                    .setPath(path).build();
            return iotRequest;
        } else {
            IoTRequest iotRequest = createIoTRequestBuilder().setScheme(Scheme.HTTPS).setApiVersion(version)//perUpdate
                    .setPath(path).setParams(paramMap).build();
            return iotRequest;
        }
    }

    /**
     * IoTRequest 是动态组装的请求体
     *
     * @param path
     * @return
     */
    public IoTRequest buildRequest(Scheme scheme, String path, Map<String, Object> paramMap) {
        // Version is not overridden, so it comes from the stored field, which is 1.0.1 after the
        // no-argument constructor.
        IoTRequest iotRequest = createIoTRequestBuilder().setScheme(scheme)//perUpdate
                .setPath(path).setParams(paramMap).build();
        return iotRequest;
    }

    /**
     * 发送网络请求，使用传入的 callback
     *
     * @param ioTRequest
     * @param listener
     */
    public synchronized void sendRequest(IoTRequest ioTRequest, IoTCallback listener) {
        // The instance lock serializes client lookup and sending across threads that share this
        // object; the given listener receives the outcome.
        IoTAPIClient client = createIoTAPIClinet();
        client.send(ioTRequest, listener);
    }
    public synchronized void sendRequest(IoTRequest ioTRequest) {
        // A missing callback is only logged; the request is still sent with whatever mIotCallBack
        // holds.
        if (mIotCallBack == null) {
            ILog.e("APIClientBusiness", "please set the IoTCallback!");
        }
        IoTAPIClient client = createIoTAPIClinet();
        client.send(ioTRequest, mIotCallBack);
    }

    public void setAPIClientListener(IoTCallback mIotCallBack) {
        this.mIotCallBack = mIotCallBack;
    }

    public IoTCallback getAPIClientListener() {
        return mIotCallBack;
    }
}
