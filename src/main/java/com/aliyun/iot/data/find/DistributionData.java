/*
 * Holds the description of one device and its product: string identifiers such as productKey,
 * deviceName, iotId and mac, category and product text, numeric counts and timestamps, and two
 * lists of nested records. Every field is public and also has a plain getter and setter, so both
 * routes read and write the same value, with no validation or copying. The only logic is the
 * lazily created extraDeviceInfo map, filled by setExtraDeviceInfo and read back by
 * getExtraDeviceInfo. The class and its nested ExtendPropertiesBean implement Serializable, so an
 * instance can be written out whole with its lists and extras.
 */
package com.aliyun.iot.data.find;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @类说明： 配网数据模型
 */
public class DistributionData implements Serializable {
    public static final String KEY_EXTRA_QRCODE_PARAMS_BIND = "qrcode_params_bind";
    /**
     * Raw, untyped map that stays null until the first setExtraDeviceInfo call creates it. Because
     * it is part of the serialized state, every value put into it must itself be Serializable, or
     * writing the object throws NotSerializableException.
     */
    public Map extraDeviceInfo = null;
    /**
     * Numeric fields default to 0 and the boolean to false when never set, so a zero here cannot
     * be told apart from a value that was never supplied.
     */
    public int categoryId;
    public String accessMethod;
    public String addDeviceFrom;
    public String aliyunCommodityCode;
    public String categoryName;
    public String creator;
    public String dataFormat;
    public String id;
    public String image;
    public String modifier;
    public String name;
    public String nodeType;
    public String netType;
    public String categoryKey;
    public String productModel;
    public String devType;
    public String mac;
    public String iotId;
    public String token;
    public String regIotId;
    public String rbacTenantId;
    public String productKey;
    public String region;
    public String deviceName;
    public String deviceId;
    public String domain;
    public String productId;
    public int type;
    public int deviceNumLimit;
    public boolean isInside;
    public int zigbeeGetWaySize;
    /**
     * Both lists are null until set. Their getters return the stored list itself, so changes made
     * through a returned list show up in this object.
     */
    public List<AwssInfo> awssList;
    public List<ExtendPropertiesBean> extendProperties;
    /**
     * Timestamps are carried as plain long numbers; this class does no conversion to or from
     * dates.
     */
    public long gmtCreate;
    public long gmtModified;
    public String productName;
    public String protocol;

    /**
     * Getters return the field exactly as stored; any String field that was never set gives null.
     */
    public String getAccessMethod() {
        return accessMethod;
    }

    public String getAddDeviceFrom() {
        return addDeviceFrom;
    }

    public String getAliyunCommodityCode() {
        return aliyunCommodityCode;
    }

    public List<AwssInfo> getAwssList() {
        return awssList;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCreator() {
        return creator;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public String getDevType() {
        return devType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceNumLimit() {
        return deviceNumLimit;
    }

    public String getDomain() {
        return domain;
    }

    public List<ExtendPropertiesBean> getExtendProperties() {
        return extendProperties;
    }

    /**
     * Returns null in three cases: the map was never created, key is null or empty
     * (TextUtils.isEmpty treats both alike), or no entry exists for key. A stored null value also
     * reads back as null, so a caller cannot tell it from a missing entry.
     */
    public Object getExtraDeviceInfo(String key) {
        if(null != extraDeviceInfo && !TextUtils.isEmpty(key)) {
            return extraDeviceInfo.get(key);
        }

        return null;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getIotId() {
        return iotId;
    }

    /**
     * The accessor pair is getIsInside/setIsInside rather than isInside(), so code looking for the
     * usual boolean getter name will not find one.
     */
    public boolean getIsInside() {
        return isInside;
    }

    public String getMac() {
        return mac;
    }

    public String getModifier() {
        return modifier;
    }

    public String getName() {
        return name;
    }

    public String getNetType() {
        return netType;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductModel() {
        return productModel;
    }

    public String getProductName() {
        return productName;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getRbacTenantId() {
        return rbacTenantId;
    }

    public String getRegIotId() {
        return regIotId;
    }

    public String getRegion() {
        return region;
    }

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
    }

    public int getZigbeeGetWaySize() {
        return zigbeeGetWaySize;
    }

    /**
     * Setters only assign: no null checks, trimming or notifications, so the order in which they
     * are called does not matter.
     */
    public void setAccessMethod(String accessMethod) {
        this.accessMethod = accessMethod;
    }

    public void setAddDeviceFrom(String addDeviceFrom) {
        this.addDeviceFrom = addDeviceFrom;
    }

    public void setAliyunCommodityCode(String aliyunCommodityCode) {
        this.aliyunCommodityCode = aliyunCommodityCode;
    }

    public void setAwssList(List<AwssInfo> awssList) {
        this.awssList = awssList;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceNumLimit(int deviceNumLimit) {
        this.deviceNumLimit = deviceNumLimit;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setExtendProperties(List<ExtendPropertiesBean> extendProperties) {
        this.extendProperties = extendProperties;
    }

    /**
     * Creates the HashMap on first use, and a repeated key replaces its earlier value. No key
     * check is made here, so a null or empty key is stored, but getExtraDeviceInfo rejects such
     * keys and never returns that entry. Example: setExtraDeviceInfo("", v) stores v, yet
     * getExtraDeviceInfo("") returns null.
     */
    public void setExtraDeviceInfo(String key, Object value) {
        if(null == extraDeviceInfo) {
            extraDeviceInfo = new HashMap();
        }

        extraDeviceInfo.put(key, value);
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setIsInside(boolean isInside) {
        this.isInside = isInside;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setRbacTenantId(String rbacTenantId) {
        this.rbacTenantId = rbacTenantId;
    }

    public void setRegIotId(String regIotId) {
        this.regIotId = regIotId;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setZigbeeGetWaySize(int zigbeeGetWaySize) {
        this.zigbeeGetWaySize = zigbeeGetWaySize;
    }

    /**
     * Flat record for one extended attribute of a product: numeric id and domain, key, display
     * name and value strings, the owning productKey, and two long timestamps. Unlike the outer
     * class, domain here is an int.
     */
    public static class ExtendPropertiesBean implements Serializable {
        public int domain;
        public int extendAttrId;
        public String extendAttrKey;
        public String extendAttrName;
        /**
         * The value is kept as a String whatever it represents; callers must parse it themselves.
         */
        public String extendAttrValue;
        public long gmtCreate;
        public long gmtModify;
        public String productKey;

        public int getDomain() {
            return domain;
        }

        public int getExtendAttrId() {
            return extendAttrId;
        }

        public String getExtendAttrKey() {
            return extendAttrKey;
        }

        public String getExtendAttrName() {
            return extendAttrName;
        }

        public String getExtendAttrValue() {
            return extendAttrValue;
        }

        public long getGmtCreate() {
            return gmtCreate;
        }

        public long getGmtModify() {
            return gmtModify;
        }

        public String getProductKey() {
            return productKey;
        }

        /**
         * Setters of the nested record store the argument as given, with the same lack of checks
         * as the outer class.
         */
        public void setDomain(int domain) {
            this.domain = domain;
        }

        public void setExtendAttrId(int extendAttrId) {
            this.extendAttrId = extendAttrId;
        }

        public void setExtendAttrKey(String extendAttrKey) {
            this.extendAttrKey = extendAttrKey;
        }

        public void setExtendAttrName(String extendAttrName) {
            this.extendAttrName = extendAttrName;
        }

        public void setExtendAttrValue(String extendAttrValue) {
            this.extendAttrValue = extendAttrValue;
        }

        public void setGmtCreate(long gmtCreate) {
            this.gmtCreate = gmtCreate;
        }

        public void setGmtModify(long gmtModify) {
            this.gmtModify = gmtModify;
        }

        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }
    }
}
