package com.aliyun.iot.aep.sdk.apiclient;

/**
 * Gives the session token a request of an auth type carries, and hears when the cloud refuses it.
 */
public interface IoTAuthProvider {
    /**
     * The token, or null when there is no session.
     */
    String getToken();

    void onTokenInvalid();
}
