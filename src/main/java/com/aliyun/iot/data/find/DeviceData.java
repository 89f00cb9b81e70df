/*
 * Serializable record of a product or device category, with two static helpers that convert
 * network-type codes to names and back. The helpers are inverses for codes 0 and 3 to 8; for
 * example, 3 gives "NET_WIFI" and "NET_WIFI" gives 3.
 */
package com.aliyun.iot.data.find;

import java.io.Serializable;

public class DeviceData implements Serializable {
    public String categoryKey;
    public long gmtCreate;
    public long gmtModified;
    public int categoryId;
    public String categoryName;
    public String productKey;
    public String productName;
    public String tenantId;
    public String region;
    public String domain;
    public int accessMethod;
    public int dataFormat;
    public int netType;
    public int nodeType;
    public String productImage;
    public String image;
    public String productModel;

    public String name;
    //首字母
    public String sortLetters;
    public int status;


    /**
     * Codes 1, 2 and any other unmapped value return an empty string rather than null.
     */
    public static String getNetTypeString(int netType) {
        switch (netType) {
            case 0:
                return "NET_LORA";
            case 3:
                return "NET_WIFI";
            case 4:
                return "NET_ZIGBEE";
            case 5:
                return "NET_BT";
            case 6:
                return "NET_CELLULAR";
            case 7:
                return "NET_ETHERNET";
            case 8:
                return "NET_OTHER";
        }
        return "";
    }

    /**
     * Unknown names return -1. A null argument throws NullPointerException, because switching on a
     * null String does.
     */
    public static Integer getNetTypeInt(String netType) {
        switch (netType) {
            case "NET_LORA":
                return 0;
            case "NET_WIFI":
                return 3;
            case "NET_ZIGBEE":
                return 4;
            case "NET_BT":
                return 5;
            case "NET_CELLULAR":
                return 6;
            case "NET_ETHERNET":
                return 7;
            case "NET_OTHER":
                return 8;
        }
        return -1;
    }
}
