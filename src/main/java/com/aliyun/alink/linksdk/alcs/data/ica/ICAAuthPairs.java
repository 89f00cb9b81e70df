/*
 * Holds the two credential sets for ICA authentication: an access key and token for the client
 * side, and an auth code and secret for the auth server.
 */
package com.aliyun.alink.linksdk.alcs.data.ica;

public class ICAAuthPairs {

    public ICAAuthParams authParams;
    public ICAAuthServerParams authServerParams;

    /**
     * Each argument is copied into one field of a newly created holder without checks, so null
     * values pass through unchanged.
     */
    public ICAAuthPairs(String accessKey, String accessToken, String authCode, String authSecret) {
        this.authParams = new ICAAuthParams();
        this.authParams.accessKey = accessKey;
        this.authParams.accessToken = accessToken;

        this.authServerParams = new ICAAuthServerParams();
        this.authServerParams.authCode = authCode;
        this.authServerParams.authSecret = authSecret;
    }
}
