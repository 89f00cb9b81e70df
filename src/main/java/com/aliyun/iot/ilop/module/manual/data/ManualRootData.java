/*
 * A plain bean for one root category, with public fields and matching accessors. DeviceLeftAdapter
 * shows categoryName as the row text and uses categoryKey to choose the row icon.
 */
package com.aliyun.iot.ilop.module.manual.data;

public class ManualRootData {

    public int id;
    public int superId;
    /**
     * Keys missing from DeviceLeftAdapter.RESOURCE_MAP, null included, get the fallback icon.
     */
    public String categoryKey;
    public String categoryName;
    public int state;


    public void setId(int id) {
        this.id = id;
    }

    public void setSuperId(int superId) {
        this.superId = superId;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public int getSuperId() {
        return superId;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getState() {
        return state;
    }
}
