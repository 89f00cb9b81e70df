/*
 * Request for location information that points the inherited API path and version fields at the
 * location query endpoint when constructed, and carries the caller's query pattern.
 */
package com.aliyun.iot.modules.home.request;

/**
 * 查询位置信息请求类
 */
public class QueryLocationInfoRequest extends HomeBaseRequest {
    public static final String LOCATION_INFO = "/living/scene/weather/location/query";
    public static final String LOCATION_INFO_VERSION = "1.0.0";
    public String queryPattern;

    public QueryLocationInfoRequest(String queryPattern) {
        this.queryPattern = queryPattern;
        API_PATH = LOCATION_INFO;
        API_VERSION = LOCATION_INFO_VERSION;
    }

    public String getQueryPattern() {
        return queryPattern;
    }

    public void setQueryPattern(String queryPattern) {
        this.queryPattern = queryPattern;
    }
}
