/*
 * Sends the OAuth2 authorization-code request through the IoT API client. AuthHandler creates this
 * object and hands itself to a new AuthActivityBusinessListener. The client's asynchronous
 * callbacks go to that listener, which posts the outcome back to the handler as messages.
 */
package com.aliyun.iot.ilop.page.page_third_party_service.business;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ilop.page.page_third_party_service.business.listener.AuthActivityBusinessListener;
import com.aliyun.iot.ilop.page.page_third_party_service.handler.AuthHandler;

import java.util.List;

public class AuthBusiness{

    /**
     * Turns the client callbacks into handler messages. It holds the handler passed to the
     * constructor.
     */
    public AuthActivityBusinessListener mListener;

    public IoTAPIClient mIoTAPIClient;

    public AuthBusiness(AuthHandler handler){
        mListener = new AuthActivityBusinessListener(handler);
        mIoTAPIClient = new IoTAPIClientFactory().getClient();
    }

    /**
     * Every request from this class uses the "iotAuth" auth type, and the caller chooses the API
     * version.
     */
    private IoTRequestBuilder getBaseIoTRequestBuilder(String apiVersion){
        IoTRequestBuilder builder = new IoTRequestBuilder();
        builder.setAuthType("iotAuth").setApiVersion(apiVersion);
        return builder;
    }

    public void accountAuth2CodeGet(String clientId,
                                    String state,
                                    String redirectUrl,
                                    List<String> scopes){

        // If no client could be obtained, the request is dropped silently and no listener callback
        // follows.
        if(mIoTAPIClient == null){
            return;
        }

        // Only non-null arguments become parameters. redirectUrl is sent under the key
        // "redirectUri", and the scope list is sent as "scope".
        JSONObject params = new JSONObject();
        if(clientId != null){
            params.put("clientId",clientId);
        }
        if(state != null){
            params.put("state",state);
        }
        if(redirectUrl != null){
            params.put("redirectUri",redirectUrl);
        }
        if(scopes != null){
            params.put("scope",scopes);
        }

        IoTRequest request = getBaseIoTRequestBuilder("1.0.0")
                .setPath("/living/account/oauth2/code/get")
                .setParams(params.getInnerMap())
                .setScheme(Scheme.HTTPS)
                .build();
        // send returns at once, and the outcome arrives later through mListener.
        mIoTAPIClient.send(request,mListener);
    }

}
