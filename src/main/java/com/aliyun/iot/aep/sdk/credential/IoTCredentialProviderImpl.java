/*
 * Adapts the credential manager to the API client's auth provider.
 */
package com.aliyun.iot.aep.sdk.credential;

import com.aliyun.iot.aep.sdk.apiclient.IoTAuthProvider;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;

/**
 * The "iotAuth" provider of the API client: the credential manager's token.
 */
public class IoTCredentialProviderImpl implements IoTAuthProvider {
    private final IoTCredentialManageImpl manager;

    public IoTCredentialProviderImpl(IoTCredentialManageImpl manager) {
        this.manager = manager;
    }

    @Override
    public String getToken() {
        // With no manager it reports no token.
        return manager == null ? null : manager.getIoTToken();
    }

    @Override
    public void onTokenInvalid() {
        if (manager != null) {
            // Goes through the manager's own auth provider, so the token-invalid listener
            // registered there is the one told.
            manager.asAuthProvider().onTokenInvalid();
        }
    }
}
