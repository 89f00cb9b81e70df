/*
 * Plain holder for a device category's key, display name and image string; each getter returns
 * what its setter last stored, and unset fields read as null.
 */
package com.aliyun.iot.meshscene.bean;

/**
 * A category of devices a mesh scene task can be set on.
 */
public class SightCategoryBean {
    /**
     * No check is made on the key; an empty or null value is kept as given.
     */
    private String categoryKey;
    private String categoryName;
    private String image;

    public String getCategoryKey() {
        return categoryKey;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
