/*
 * Defines the device-list response payload and its record types: groups, devices and device
 * properties. The copy constructor shares the source's code, message and data by reference rather
 * than duplicating the payload. Device and DeviceGroup decide equality by serialising both objects
 * to JSON with fastjson and comparing the two strings. Every serialised field therefore takes
 * part, including the selection flags isCheck and isExcept on Device.
 */
package com.aliyun.iot.ilop.page.device.bean.response;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.ilop.page.device.module.base.PresenterResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 列表设备响应
 */
public class ListDevicesResponse extends PresenterResponse<ListDevicesResponse.ListDevicesRspData> {

    public ListDevicesResponse() {
    }

    /**
     * Copies the three references from src. A null src, or copying onto itself, leaves this
     * instance at its defaults. The data object stays shared, so changes to the payload show in
     * both responses.
     */
    public ListDevicesResponse(ListDevicesResponse src) {
        if (null != src && src != this) {
            this.code = src.code;
            this.message = src.message;
            this.data = src.data;
        }
    }

    public static class ListDevicesRspData {
        public long groupCount;
        public List<DeviceGroup> groupList;
        public List<Device> deviceList;
        /**
         * These flags are transient, so they are left out of serialised forms. Each new instance
         * starts with no local control and the phone online.
         */
        public transient boolean localControl=false;
        public transient boolean cellPhoneOnline=true;
    }

    public static class DeviceGroup implements Serializable {
        public String groupId;
        public String groupName;
        public String categoryKey;
        public boolean defaultGroup;
        public long deviceCount;
        public List<String> iotIdList;
    @Override
       public boolean equals(Object o) {
        // Two groups are equal only when their fastjson strings match. Because fastjson omits null
        // fields by default, a null iotIdList on one side and an empty list on the other compare
        // unequal.
        if (o instanceof DeviceGroup) {
            DeviceGroup u = (DeviceGroup) o;
            String a = JSON.toJSONString(this);
            String b = JSON.toJSONString(u);
            return TextUtils.equals(a, b);
        }
        return false;
    }
    }

    public static class Device implements Serializable {
        public String iotId;
        public String netType;
        public String deviceName;
        public String productKey;
        public String productImage;
        public String productModel;
        public String productName;
        public String categoryImage;
        public String categoryKey;
        public int status;
        public String thingType;
        public String nodeType;
        public String description;
        public long gmtCreate;
        public long gmtModified;
        public int owned;
        public String nickName;
        public String identityAlias;
        public String panelPageRouterUrl;
        public List<DeviceProperty> propertyList;
        public boolean isCheck;
        public boolean isExcept;

        @Override
        public boolean equals(Object o) {
            if (o instanceof Device) {
                Device u = (Device) o;
                String a = JSON.toJSONString(this);
                String b = JSON.toJSONString(u);
                return TextUtils.equals(a, b);
            }
            return false;
        }


    }

    public static class DeviceProperty implements Serializable {
        public String identifier;
        public String name;
        public String dataType;
        public String value;
        public String imageUrl;
    }
}
