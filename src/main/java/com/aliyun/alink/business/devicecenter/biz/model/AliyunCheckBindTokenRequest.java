/*
 * Describes one fixed HTTPS POST call to the bind-token path, with API version 1.0.1 and iotAuth
 * authentication; every getter returns a constant, so instances hold no state.
 */
package com.aliyun.alink.business.devicecenter.biz.model;

import com.aliyun.alink.business.devicecenter.channel.http.IRequest;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Method;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import java.io.Serializable;
import java.util.Map;

public class AliyunCheckBindTokenRequest implements IRequest, IoTRequest, Serializable {
    public AliyunCheckBindTokenRequest() {
    }

    public String getAPIVersion() {
        return "1.0.1";
    }

    public Method getMethod() {
        return Method.POST;
    }

    public String getAuthType() {
        return "iotAuth";
    }

    public Map<String, Object> getParams() {
        // Returns null, not an empty map, so code that reads the parameters has to handle null.
        return null;
    }

    public Scheme getScheme() {
        return Scheme.HTTPS;
    }


    @Override
    public String getPath() {
        return "/living/awss/token/bind/get";
    }

    @Override
    public String getHost() {
        // Host, id and mock type are all null; only the path is set here.
        return null;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getMockType() {
        return null;
    }
}
