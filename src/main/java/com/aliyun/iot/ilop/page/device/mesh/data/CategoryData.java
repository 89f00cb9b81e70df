/*
 * A plain holder with no checks, filled from a picked category bean in SelectCategoryActivity and
 * read back when the device picking page is opened.
 */
package com.aliyun.iot.ilop.page.device.mesh.data;

/**
 * The device category of a mesh scene task.
 */
public class CategoryData {
    /**
     * Sent to SelectDeviceActivity as the categoryKey extra; the name and image go as the
     * CategoryName and CategoryImage extras.
     */
    private String categoryKey;
    private String categoryName;
    private String categoryImage;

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

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }
}
