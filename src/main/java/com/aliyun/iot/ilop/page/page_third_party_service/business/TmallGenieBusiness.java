/*
 * Each public method fills a parameter map and hands it to send, which wraps it in an HTTPS
 * IoTRequest with "iotAuth" authentication and API version 1.0.0. All requests share one listener.
 * Through BaseBusinessListener, the listener sorts answers into unreachable cloud, failed answer
 * and success. It then switches on the request's path to choose the message code posted to
 * TmallGenieHandler. Success bodies are parsed with fastjson into the bean that belongs to that
 * path. A path is therefore both the endpoint and the routing key, and the constants must match
 * exactly.
 */
package com.aliyun.iot.ilop.page.page_third_party_service.business;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ilop.page.page_third_party_service.bean.AlexaApptoappConfigGetDTO;
import com.aliyun.iot.ilop.page.page_third_party_service.bean.BindTaoBaoAccountBean;
import com.aliyun.iot.ilop.page.page_third_party_service.bean.GetThirdpartyBean;
import com.aliyun.iot.ilop.page.page_third_party_service.bean.TripartitePlatformListBean;
import com.aliyun.iot.ilop.page.page_third_party_service.bean.UnBindBean;
import com.aliyun.iot.ilop.page.page_third_party_service.business.listener.BaseBusinessListener;
import com.aliyun.iot.ilop.page.page_third_party_service.handler.TmallGenieHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the voice-assistant service authorisation requests (link the account with the service's code,
 * query and unlink it, list the devices the service may control, the app-to-app link) and posts each
 * answer to the page's handler under the message code it handles.
 */
public class TmallGenieBusiness {

    /**
     * These strings are compared with equals in the listener's switch, so changing one changes
     * which message an answer produces.
     */
    public static final String PATH_BIND_ACCOUNT = "/thirdparty/account/bind";
    public static final String PATH_QUERY_ACCOUNT = "/thirdparty/account/get";
    public static final String PATH_UNBIND_ACCOUNT = "/thirdparty/account/unbind";
    public static final String PATH_DEVICE_LIST = "/thirdparty/device/list";
    public static final String PATH_APPTOAPP_CONFIG_GET = "/thirdparty/apptoapp/config/get";
    public static final String PATH_APPTOAPP_LAUNCH_GET = "/thirdparty/apptoapp/launch/get";

    /**
     * A single listener serves every request and tells them apart only by path.
     */
    public TmallGenieBusinessListener mListener;

    public IoTAPIClient mIoTAPIClient;

    public TmallGenieBusiness(TmallGenieHandler handler) {
        mListener = new TmallGenieBusinessListener(handler);
        mIoTAPIClient = new IoTAPIClientFactory().getClient();
    }

    /**
     * Builds and sends the request; the answer arrives later on the listener, not as a return
     * value.
     */
    private void send(String path, Map<String, Object> params) {
        IoTRequest request = new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setApiVersion("1.0.0")
                .setScheme(Scheme.HTTPS)
                .setPath(path)
                .setParams(params)
                .build();
        mIoTAPIClient.send(request, mListener);
    }

    /** Links the signed-in account with the service account the code stands for. */
    public void bindAccount(String token) {
        Map<String, Object> params = new HashMap<>();
        // The code taken from the intent's data is sent as authCode.
        params.put("authCode", token);
        send(PATH_BIND_ACCOUNT, params);
    }

    public void queryAccount(String token) {
        Map<String, Object> params = new HashMap<>();
        // A null token is left out of the map rather than sent as null; the page always passes
        // null.
        if (token != null) {
            params.put("token", token);
        }
        send(PATH_QUERY_ACCOUNT, params);
    }

    public void getSupportedDevices(String token, int currentIndex, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        if (token != null) {
            params.put("token", token);
        }
        // The page number starts at 1, as the page requests it.
        params.put("pageNo", currentIndex);
        params.put("pageSize", pageSize);
        send(PATH_DEVICE_LIST, params);
    }

    public void unBindAccount(String iotId, String linkIdentityIds) {
        Map<String, Object> params = new HashMap<>();
        // iotId is optional and dropped when null, while linkIdentityIds is always put, even when
        // null.
        if (iotId != null) {
            params.put("iotId", iotId);
        }
        params.put("linkIdentityIds", linkIdentityIds);
        send(PATH_UNBIND_ACCOUNT, params);
    }

    public void queryAlexaApptoappConfigGet() {
        // This request carries no parameters.
        send(PATH_APPTOAPP_CONFIG_GET, new HashMap<String, Object>());
    }

    public void queryAlexaApptoappLaunchGet(String configKey, String apptoAppUniqueId, String appBackMode) {
        Map<String, Object> params = new HashMap<>();
        params.put("configKey", configKey);
        params.put("apptoAppUniqueId", apptoAppUniqueId);
        params.put("appBackMode", appBackMode);
        send(PATH_APPTOAPP_LAUNCH_GET, params);
    }

    /** Sorts each answer by its path into the handler's success and failure codes. */
    public static class TmallGenieBusinessListener extends BaseBusinessListener {

        public TmallGenieBusinessListener(TmallGenieHandler handler) {
            super(handler);
        }

        @Override
        public void onRequestFailure(IoTRequest ioTRequest, Exception e) {
            if (mHandler != null) {
                // Every path posts the same code 2 with no object, so the handler cannot tell
                // which request failed to reach the cloud.
                Message.obtain(mHandler, 2).sendToTarget();
            }
        }

        @Override
        public void onResponseFailure(IoTRequest ioTRequest, String json) {
            if (mHandler == null) {
                return;
            }
            // A path not listed posts nothing.
            switch (ioTRequest.getPath()) {
                case PATH_DEVICE_LIST:
                    Message.obtain(mHandler, 139265).sendToTarget();
                    break;
                case PATH_BIND_ACCOUNT:
                    Message.obtain(mHandler, 143361).sendToTarget();
                    break;
                case PATH_QUERY_ACCOUNT:
                    Message.obtain(mHandler, 147457).sendToTarget();
                    break;
                case PATH_UNBIND_ACCOUNT:
                    Message.obtain(mHandler, 151553).sendToTarget();
                    break;
                case PATH_APPTOAPP_CONFIG_GET:
                    // Only the two app-to-app paths pass the cloud's message as the object, so the
                    // page can show it. The other failures post a bare code.
                    Message.obtain(mHandler, 155649, json).sendToTarget();
                    break;
                case PATH_APPTOAPP_LAUNCH_GET:
                    Message.obtain(mHandler, 159745, json).sendToTarget();
                    break;
            }
        }

        @Override
        public void onResponseSuccess(IoTRequest ioTRequest, String json) {
            if (mHandler == null) {
                return;
            }
            switch (ioTRequest.getPath()) {
                case PATH_DEVICE_LIST:
                    // The object may be null when the answer had no data; showList handles a null
                    // bean.
                    Message.obtain(mHandler, 73729, parse(json, TripartitePlatformListBean.class)).sendToTarget();
                    break;
                case PATH_BIND_ACCOUNT:
                    Message.obtain(mHandler, 77825, parse(json, BindTaoBaoAccountBean.class)).sendToTarget();
                    break;
                case PATH_QUERY_ACCOUNT:
                    Message.obtain(mHandler, 81921, parse(json, GetThirdpartyBean.class)).sendToTarget();
                    break;
                case PATH_UNBIND_ACCOUNT:
                    // The unbind answer body is not parsed; an empty UnBindBean is posted instead.
                    Message.obtain(mHandler, 86017, new UnBindBean()).sendToTarget();
                    break;
                case PATH_APPTOAPP_CONFIG_GET:
                    Message.obtain(mHandler, 90113, parse(json, AlexaApptoappConfigGetDTO.class)).sendToTarget();
                    break;
                case PATH_APPTOAPP_LAUNCH_GET:
                    // Launch success posts no object.
                    Message.obtain(mHandler, 94209).sendToTarget();
                    break;
            }
        }

        /**
         * Null text gives null. Otherwise fastjson maps JSON fields onto the type's fields by
         * name, and malformed text throws out of onResponseSuccess before any message is posted.
         */
        private static <T> T parse(String json, Class<T> type) {
            return json == null ? null : JSON.parseObject(json, type);
        }
    }
}
