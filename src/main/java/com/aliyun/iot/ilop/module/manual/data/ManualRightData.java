/*
 * Holds one right-side category entry as a Serializable bean. Its fields are public and also
 * reachable through matching getters and setters, so both styles read and write the same values.
 * Besides id and superId, it carries category keys, a panel template id, an image, a name, a type
 * and a state. It is the element type that ManualRightDataCallBack delivers on success.
 */
package com.aliyun.iot.ilop.module.manual.data;

import java.io.Serializable;

public class ManualRightData implements Serializable {


    /**
     * These are the two values the class names for categoryType. Nothing in this class checks that
     * categoryType holds one of them.
     */
    final static public String CATEGORYTYPE_ICA = "STANDARD";
    final static public String CATEGORYTYPE_PICKED = "PICKED";

    public int id;
    public int superId;

    public String categoryKey;
    public String pickedCategoryKey;
    public String panelTemplateId;
    public String categoryImage;
    public String categoryName;
    public String categoryType;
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

    public void setPickedCategoryKey(String pickedCategoryKey) {
        this.pickedCategoryKey = pickedCategoryKey;
    }

    public void setPanelTemplateId(String panelTemplateId) {
        this.panelTemplateId = panelTemplateId;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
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

    public String getPickedCategoryKey() {
        return pickedCategoryKey;
    }

    public String getPanelTemplateId() {
        return panelTemplateId;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public int getState() {
        return state;
    }
}
