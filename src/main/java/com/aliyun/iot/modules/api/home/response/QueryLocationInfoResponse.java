/*
 * Carries the places a weather-location query returns as a list of LocationInfoResponse, which is
 * read and replaced through a plain getter and setter.
 */
package com.aliyun.iot.modules.api.home.response;

import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;

import java.util.List;

/**
 * The places a weather-location query found.
 */
public class QueryLocationInfoResponse extends BaseApiResponse {
    public List<LocationInfoResponse> data;

    public List<LocationInfoResponse> getData() {
        return data;
    }

    public void setData(List<LocationInfoResponse> data) {
        this.data = data;
    }
}
