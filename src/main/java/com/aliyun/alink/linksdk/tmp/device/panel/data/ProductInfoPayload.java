/*
 * Plain data holder pairing a numeric code and an id with a ProductInfo record of product,
 * category and connection attributes, with no logic of its own.
 */
package com.aliyun.alink.linksdk.tmp.device.panel.data;

public class ProductInfoPayload {

    public int code;
    public String id;
    public ProductInfo data;

    /**
     * Static nested class, so it can be created without an enclosing ProductInfoPayload instance.
     */
    public static class ProductInfo {
        public String connectMode; // 设备连接模式
        public String region;
        public String status;
        public String ownerDomain;
        public String accessMethod;
        public String aliyunCommodityCode;
        public String netType;
        public String modifier;
        public String dataFormat;
        public String creator;
        public String nodeType;
        public String domain;
        /**
         * gmtModified and gmtCreate are plain long values; no unit or conversion is applied here.
         */
        public long gmtModified;
        public long productId;
        public long categoryId;
        public String productSecret;
        public long gmtCreate;
        public String categoryKey;
        public String productKey;
        public String categoryName;
        public String protocol;
        public String name;
        public String rbacTenantId;
    }
}
