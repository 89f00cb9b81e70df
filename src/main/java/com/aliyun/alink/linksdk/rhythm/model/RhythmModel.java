/*
 * Issues two cloud API calls through the IoT API client. Each public method packs its arguments
 * into a map and passes the path, version "1.0.0" and callback to send. send builds an HTTPS
 * request with "iotAuth" authentication and hands it to a freshly obtained client. getInstance
 * creates the shared instance on its first call and returns that same instance afterwards.
 */
package com.aliyun.alink.linksdk.rhythm.model;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.HashMap;
import java.util.Map;

public class RhythmModel implements IRhythmModelModel {
    public static RhythmModel rhythmModel;

    public static RhythmModel getInstance() {
        if (rhythmModel == null) {
            rhythmModel = new RhythmModel();
        }
        return rhythmModel;
    }

    private void send(String path, String version, Map<String, Object> params, IoTCallback callback) {
        IoTRequestBuilder builder = new IoTRequestBuilder()
                .setApiVersion(version)
                .setPath(path)
                .setScheme(Scheme.HTTPS)
                .setAuthType("iotAuth");
        // A null or empty map sends the request with no parameters set.
        if (params != null && !params.isEmpty()) {
            builder.setParams(params);
        }

        IoTRequest request = builder.build();
        // Nothing is returned; the outcome reaches the caller only through the callback.
        new IoTAPIClientFactory().getClient().send(request, callback);
    }

    @Override
    public void controlgroupLocalcontrolinfoGet(String controlGroupId, IoTCallback ioCallback) {
        Map<String, Object> params = new HashMap<>();
        // Sends the id as given; a null id is still put into the map.
        params.put("controlGroupId", controlGroupId); // param key:controlGroupId

        String path = "/living/home/controlgroup/localcontrolinfo/get";
        String version = "1.0.0";
        send(path, version, params, ioCallback);
    }

    @Override
    public void localgroupDeviceQuery(String localGroupId, int pageNo, int pageSize, IoTCallback ioCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("localGroupId", localGroupId); // param key:localGroupId
        params.put("pageNo", pageNo); // param key:pageNo
        // pageNo and pageSize are forwarded without range checks, so paging rules are left to the
        // server.
        params.put("pageSize", pageSize); // param key:pageSize

        String path = "/living/alcs/localgroup/device/query";
        String version = "1.0.0";
        send(path, version, params, ioCallback);
    }
}
