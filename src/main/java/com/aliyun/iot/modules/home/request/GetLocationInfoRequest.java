/*
 * Builds the request for the weather location at a point: the constructor stores the coordinates
 * and points the path and version at the weather-location endpoint named in RequestApiInfo.
 */
package com.aliyun.iot.modules.home.request;

import com.aliyun.iot.channel.apiclient.RequestApiInfo;

/**
 * 获取位置信息请求类: the weather location at a latitude and longitude.
 */
public class GetLocationInfoRequest extends HomeBaseRequest {
    public float latitude;
    public float longitude;

    public GetLocationInfoRequest(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        API_PATH = RequestApiInfo.PATH_GET_SCENE_WEATHER_LOCATION;
        API_VERSION = RequestApiInfo.APIVERSION_GET_SCENE_WEATHER_LOCATION;
    }
}
