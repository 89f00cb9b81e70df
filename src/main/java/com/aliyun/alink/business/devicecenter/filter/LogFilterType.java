/*
 * Names the kinds of log filtering, each constant holding the lowercase key that getType returns;
 * for example, IP_FILTER gives "ip_filter".
 */
package com.aliyun.alink.business.devicecenter.filter;

public enum LogFilterType {

    MAC_FILTER("mac_filter"),

    PHONE_NUMBER_FILTER("phone_number_filter"),

    IP_FILTER("ip_filter"),

    /**
     * 日志涉及敏感信息, 直接全部过滤掉
     */
    PRIVATE_INFO_FILTER("private_info_filter");


    public String filterType = null;

    LogFilterType(String type) {
        filterType = type;
    }

    public String getType() {
        return filterType;
    }
}
