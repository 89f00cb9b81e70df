package com.aliyun.iot.breeze.api;

import java.util.Map;

/**
 * An outside source of the session keys a Breeze connection asks for while authenticating; when
 * none is set, the Connector asks the cloud itself.
 */
public interface IAuthCallback {

    interface IAuthResultHandler {
        void onResultComplete(boolean success, String key);
    }

    void requestDeviceSessionKey(Map<String, String> params, IAuthResultHandler handler);

    void requestProductSessionKey(Map<String, String> params, IAuthResultHandler handler);
}
