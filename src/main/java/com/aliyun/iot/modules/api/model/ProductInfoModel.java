/*
 * Holds a product's key, name and icon as public String fields with bean getters and setters,
 * extending BaseModel. Each field is null until set.
 */
package com.aliyun.iot.modules.api.model;

public class ProductInfoModel extends BaseModel {

    public String productKey;
    public String productName;
    public String productIcon;

    public String getProductIcon() {
        return productIcon;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductIcon(String productIcon) {
        this.productIcon = productIcon;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
