package com.aliyun.iot.ilop.page.page_third_party_service.bean;

import java.util.List;

/**
 * A page of the devices the linked voice-assistant service may control.
 */
public class TripartitePlatformListBean {
    public int total;
    public int pageNo;
    public int pageSize;
    public List<Device> data;

    public static class Device {
        public String iotId;
        public String productName;
        public String nickName;
        public String deviceName;
    }
}
